/*
 * Speed mode setting: an on/off StateFlow plus a suspend switch.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface SpeedModeFeature : SettingFeature {
    val speedMode: StateFlow<Boolean>

    suspend fun speedMode(isStart: Boolean)
}
