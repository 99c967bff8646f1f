/*
 * Contract for reading the system state and for recentring, sleeping and waking the device.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface SystemStateFeature : SettingFeature {

    /**
     * Read-only here; implementations back it with a mutable flow they emit into.
     */
    val systemState: StateFlow<SystemState>

    /**
     * 发送去中心模式指令（去中心立刻生效）
     * 需要在设备发送arrive回复指令后，去中心完成
     * @param direction
     */
    suspend fun recenter(direction: CenterDirection? = CenterDirection.FRONT):Boolean?


    /**
     * 普通模式才能去睡眠
     */
    suspend fun sleep()

    /**
     * 唤醒设备
     */
    suspend fun awake()

}
