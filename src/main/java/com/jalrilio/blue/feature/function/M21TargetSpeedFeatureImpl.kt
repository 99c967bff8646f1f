/*
 * Overrides target-speed output to send normalized per-axis values as one notify on the joystick
 * function command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.cmd.Cmd

class M21TargetSpeedFeatureImpl(
    device: Device,
    cmd: Cmd
) : TargetSpeedFeatureImpl(device, cmd) {

    override suspend fun setTargetSpeed(speed: AxisShort) {
        val data = speed.normalizationSpeedToAxis()
        // The payload holds the normalized tilt bytes first and the pan bytes second.
        notify(
            cmd.joystickFunction,
            byteArrayOf(
                *data.tilt.bytes,
                *data.pan.bytes
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

}
