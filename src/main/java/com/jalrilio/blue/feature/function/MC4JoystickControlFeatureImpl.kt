/*
 * Decodes joystick sensitivity, habit and function frames from the device into emitted values, and
 * encodes sensitivity and habit settings as single-byte frames. The device counts sensitivity from
 * zero, while callers see it from one within 1..5. The habit flag is sent as 2 for true and 1 for
 * false. query asks for sensitivity first, waits 50 ms, then asks for habit.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.toJoystickFunction
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

open class MC4JoystickControlFeatureImpl(device: Device, cmd: Cmd): JoystickControlFeatureImpl(device, cmd) {

    override val joystickSensitivityOptions: IntRange = 1..5

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.joystickSensitivity -> {
                // 灵敏度
                val first = frame.content?.first() ?: return
                // The device byte is zero-based, so a raw 0 becomes 1. Results are clamped into
                // 1..5: raw 7 gives 8, which becomes 5, and raw -1 gives 0, which becomes 1.
                val sensitivity = (first + 1).toInt()
                joystickSensitivityOfInt.emit(
                    sensitivity.clamp(
                        joystickSensitivityOptions.first,
                        joystickSensitivityOptions.last
                    )
                )
            }

            cmd.joystickHabit -> {
                // 摇杆习惯
                val first = frame.content?.first() ?: return
                // Only a byte of 2 reads as true; 1 and every other value read as false.
                val habit = (first.toInt()) == 2
                joystickHabitOfBoolean.emit(habit)
            }

            cmd.joystickFunction -> {
                // 摇杆功能
                val content = frame.content ?: return
                // A payload that toJoystickFunction cannot decode is dropped without emitting
                // anything.
                val joystickControl = content.toJoystickFunction() ?: return
                this.joystickControl.emit(joystickControl)
            }

        }
    }

    /**
     * 设置灵敏度
     */
    override suspend fun setJoystickSensitivity(sensitivity: Int) {
        // The value is clamped first and then shifted to zero-based, so 5 is sent as 4, and 9 is
        // clamped to 5 and also sent as 4.
        val byte = (sensitivity.clamp(
            joystickSensitivityOptions.first,
            joystickSensitivityOptions.last
        ) - 1).toByte()
        set(cmd.joystickSensitivity, byteArrayOf(byte))
    }

    /**
     * 设置摇杆习惯
     */
    override suspend fun setJoystickHabit(isHabit: Boolean) {
        val byte = if (isHabit) {
            2.toByte()
        } else {
            1.toByte()
        }
        set(cmd.joystickHabit, byteArrayOf(byte))
    }

    /**
     * 同步摇杆灵敏度和摇杆习惯
     */
    override suspend fun query() {
        query(cmd.joystickSensitivity)
        // The two queries are sent in this order, separated by a 50 ms pause.
        delay(50)
        query(cmd.joystickHabit)
    }
}
