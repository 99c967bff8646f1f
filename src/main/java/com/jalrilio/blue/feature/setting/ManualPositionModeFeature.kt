/*
 * Declares a manual position mode for each axis and a started state, both observable, with a
 * suspend setter for each.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface ManualPositionModeFeature : SettingFeature {

    val manualPositionMode : StateFlow<AxisBoolean>

    val manualPositionState : StateFlow<Boolean>

    suspend fun manualPositionMode(mode: AxisBoolean)

    suspend fun manualPositionState(isStart: Boolean)
}
