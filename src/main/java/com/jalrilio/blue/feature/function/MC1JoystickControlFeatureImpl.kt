/*
 * Turns joystick frames from the device into flow emissions, and joystick settings into outgoing
 * commands, with the same checks in both directions. onFrameAvailable dispatches on frame.cmd and
 * returns early on null or malformed content. query asks for function, sensitivity and habit in
 * one query command, and the replies arrive later through onFrameAvailable. Sensitivity is clamped
 * to joystickSensitivityOptions, and a function is accepted only when both axes are in
 * joystickFunctionOptions.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toJoystickFunction
import com.jalrilio.blue.ext.toJoystickSensitivity
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1JoystickControlFeatureImpl(device: Device, cmd: Cmd) : JoystickControlFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.joystickSensitivity -> {
                val sensitivity = frame.content?.toJoystickSensitivity() ?: return
                joystickSensitivity.emit(sensitivity.clamp(joystickSensitivityOptions))
            }
            cmd.joystickHabit -> {
                // Habit needs two bytes, ltr then ttb; a byte of 1 means true and any other value
                // means false.
                frame.content?.takeIf { it.size >= 2 } ?: return
                joystickHabit.emit(
                    JoystickHabit(
                        ltr = frame.content!![0] == 1.toByte(),
                        ttb = frame.content!![1] == 1.toByte()
                    )
                )
            }
            cmd.joystickFunction -> {
                val function = frame.content?.toJoystickFunction() ?: return
                // An out-of-range axis discards the whole frame rather than clamping it.
                if (function.ltr !in joystickFunctionOptions || function.ttb !in joystickFunctionOptions) return
                joystickControl.emit(function)
            }
        }
    }

    override suspend fun query() {
        device.send(
            cmd.queryCmd,
            byteArrayOf(
                cmd.joystickFunction,
                cmd.joystickSensitivity, cmd.joystickHabit
            )
        )
    }

    override suspend fun joystickControl(function: JoystickFunction) {
        if (function.ltr in joystickFunctionOptions && function.ttb in joystickFunctionOptions) {
            device.send(cmd.joystickFunction, function.bytes)
        }
    }

    override suspend fun setJoystickSensitivity(sensitivity: JoystickSensitivity) {
        device.send(
            cmd.joystickSensitivity,
            sensitivity.clamp(joystickSensitivityOptions).bytes
        )
    }

    /**
     * Encodes in the same two-byte order, ltr then ttb, that onFrameAvailable decodes.
     */
    override suspend fun setJoystickHabit(habit: JoystickHabit) {
        device.send(
            cmd.joystickHabit,
            byteArrayOf(
                if (habit.ltr) 1 else 0,
                if (habit.ttb) 1 else 0
            )
        )
    }
}
