/*
 * Sends a target speed as a joystick-function notification, after normalizing it to an axis value.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.cmd.Cmd

class MC4TargetSpeedFeatureImpl(device: Device, cmd: Cmd) : TargetSpeedFeatureImpl(device, cmd) {

    override suspend fun setTargetSpeed(speed: AxisShort) {
        val tilt = speed.normalizationSpeedToAxis()
        // The tilt bytes come before the pan bytes in the payload.
        val bytes = byteArrayOf(*getBytes(tilt.tilt), *getBytes(tilt.pan))
        notify(cmd.joystickFunction, bytes)
    }
}
