/*
 * Wheel settings contract: state flows for the wheel's function, habit flag and sensitivity, their
 * allowed options, and a suspend setter for each; callers only observe, never write, state.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface WheelControlFeature : SettingFeature {
    val wheelControl : StateFlow<WheelFunction>
    val wheelOptions : List<WheelFunction>

    val wheelHabit : StateFlow<Boolean>

    val wheelSensitivity : StateFlow<Int>
    val wheelSensitivityOptions : IntRange

    suspend fun wheelControl(function: WheelFunction)

    suspend fun wheelHabit(habit: Boolean)
    suspend fun wheelSensitivity(sensitivity: Int)
}
