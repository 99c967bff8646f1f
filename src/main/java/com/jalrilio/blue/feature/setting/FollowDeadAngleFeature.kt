/*
 * Declares the dead-angle setting as an AxisByte StateFlow, alongside its inclusive range and a
 * suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface FollowDeadAngleFeature :SettingFeature{

    val followDeadAngle: StateFlow<AxisByte>

    /**
     * 跟随模式下角度死区范围，[0,100]（包含端点）
     */
    val followDeadAngleRange: IntRange

    /**
     * 设置跟随模式下角度死区
     */
    suspend fun followDeadAngle(value: AxisByte)

}
