/*
 * Declares a duration setting: its current value as a StateFlow, its selectable values, and a
 * suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

/**
 * 自动关机，设置设备自动关机时长
 */
interface AutoShutdownFeature : SettingFeature {

    val autoShutdown: StateFlow<Int>

    val autoShutdownOptions: List<Int>

    suspend fun autoShutdown(time: Int)

}
