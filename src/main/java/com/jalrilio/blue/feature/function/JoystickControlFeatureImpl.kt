/*
 * Keeps the joystick settings of a ControlFeature in mutable state flows, which the interface
 * exposes as read-only StateFlows. Until updated, the axis assignment is null, every sensitivity
 * is zero and every habit is false.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class JoystickControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : ControlFeature(device, cmd), JoystickControlFeature {

    /**
     * Created lazily on first access; null means no axis assignment is known yet.
     */
    override val joystickControl: MutableStateFlow<JoystickFunction?> by lazy {
        MutableStateFlow(null)
    }
    override val joystickSensitivity: MutableStateFlow<JoystickSensitivity> by lazy {
        MutableStateFlow(JoystickSensitivity(0, 0))
    }
    override val joystickSensitivityOfInt: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }
    override val joystickHabit: MutableStateFlow<JoystickHabit> by lazy {
        MutableStateFlow(JoystickHabit(false, false))
    }
    override val joystickHabitOfBoolean: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }
    /**
     * A value within 0..100 fits in a signed byte, so JoystickSensitivity.bytes keeps it
     * unchanged.
     */
    override val joystickSensitivityOptions: IntRange = 0..100
    override val joystickFunctionOptions: List<Axis> = Axis.values().toList()

    override suspend fun joystickControl(function: JoystickFunction) {
    }

    override suspend fun setJoystickSensitivity(sensitivity: Int) {
    }

    override suspend fun setJoystickSensitivity(sensitivity: JoystickSensitivity) {
    }

    override suspend fun setJoystickHabit(isHabit: Boolean) {
    }

    override suspend fun setJoystickHabit(habit: JoystickHabit) {
    }
}
