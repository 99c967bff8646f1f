/*
 * Declares the joystick settings: axis assignment, per-axis sensitivity and per-axis habit. Each
 * is readable as a StateFlow and changed through a suspending setter. Sensitivity and habit each
 * come in a two-axis form and a single Int or Boolean form.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface JoystickControlFeature : SettingFeature {
    val joystickControl: StateFlow<JoystickFunction?>

    val joystickFunctionOptions: List<Axis>

    suspend fun joystickControl(function: JoystickFunction)

    val joystickSensitivity: StateFlow<JoystickSensitivity>
    val joystickSensitivityOfInt: StateFlow<Int>

    /**
     * Range offered for sensitivity values.
     */
    val joystickSensitivityOptions: IntRange

    suspend fun setJoystickSensitivity(sensitivity: Int)
    suspend fun setJoystickSensitivity(sensitivity: JoystickSensitivity)

    val joystickHabit: StateFlow<JoystickHabit>
    val joystickHabitOfBoolean: StateFlow<Boolean>

    suspend fun setJoystickHabit(isHabit: Boolean)
    suspend fun setJoystickHabit(habit: JoystickHabit)
}
