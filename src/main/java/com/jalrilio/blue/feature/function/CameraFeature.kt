/*
 * Declares the camera controls of a device setting feature as observable StateFlows. These cover
 * camera presence, type, USB state, profile, and the Tv, Av, ISO and Ev values. Suspend commands
 * change those values: profile and camera type are set directly, alongside their option lists. Tv,
 * Av, ISO and Ev are exposed as strings and are only stepped up or down.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface CameraFeature : SettingFeature {
    /**
     * 是否有相机
     */
    val hasCamera: StateFlow<Boolean>

    /**
     * 相机类型
     */
    val cameraType: StateFlow<CameraType>

    /**
     * 相机类型选项
     */
    val cameraTypeOptions: List<CameraType>


    /**
     * 相机USB接口状态
     */
    val cameraUSBState: StateFlow<Boolean>

    /**
     * 档位范围
     */
    val profileOptions: IntRange

    /**
     * Current profile, the value setProfile changes; profileOptions gives the range of profiles.
     */
    val profile: StateFlow<Int>

    /**
     * Tv档位
     */
    val tv: StateFlow<String>

    /**
     * Av档位
     */
    val av: StateFlow<String>

    /**
     * ISO档位
     */
    val iso: StateFlow<String>

    /**
     * Ev档位
     */
    val ev: StateFlow<String>

    /**
     * 拍照
     */
    suspend fun takePhotos()

    /**
     * 开始/停止录像
     */
    suspend fun switchRecord(isStart: Boolean? = null)

    /**
     * 设置档位
     */
    suspend fun setProfile(value: Int)

    /**
     * 设置相机类型
     */
    suspend fun setCameraType(type: CameraType)


    /**
     * 设置Tv档位
     */
    suspend fun setTv(isIncrease: Boolean)

    /**
     * 设置Av档位
     */
    suspend fun setAv(isIncrease: Boolean)

    /**
     * 设置ISO档位
     */
    suspend fun setISO(isIncrease: Boolean)

    /**
     * 设置Ev档位
     */
    suspend fun setEv(isIncrease: Boolean)
}
