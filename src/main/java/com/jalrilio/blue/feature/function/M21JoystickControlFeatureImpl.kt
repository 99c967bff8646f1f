/*
 * Overrides the joystick sensitivity, habit and query calls so each goes to the GIMBAL_HANDLE
 * module.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M21JoystickControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC4JoystickControlFeatureImpl(device, cmd) {

    /**
     * Sensitivity is clamped into joystickSensitivityOptions and then one is subtracted, so the
     * byte is zero-based. With a range starting at 1, sensitivity 3 is sent as 2.
     */
    override suspend fun setJoystickSensitivity(sensitivity: Int) {
        set(
            cmd.joystickSensitivity,
            byteArrayOf(
                (sensitivity.clamp(
                    joystickSensitivityOptions.first,
                    joystickSensitivityOptions.last
                ) - 1).toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun setJoystickHabit(isHabit: Boolean) {
        set(
            cmd.joystickHabit,
            byteArrayOf(
                (if (isHabit) {
                    // true is sent as 2 and false as 1.
                    2
                } else {
                    1
                }).toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun query() {
        query(cmd.joystickSensitivity, target = GcpFrame.Module.GIMBAL_HANDLE)
        // Sensitivity is queried first, then habit, 50 ms later.
        delay(50)
        query(cmd.joystickHabit, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

}
