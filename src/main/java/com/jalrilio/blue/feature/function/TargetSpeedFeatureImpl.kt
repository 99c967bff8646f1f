/*
 * Open ControlFeature that sends target speed as one device command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

open class TargetSpeedFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    TargetSpeedFeature {

    override suspend fun setTargetSpeed(speed: AxisShort) {
        // Normalizes the AxisShort first, then sends its bytes under cmd.targetSpeed.
        device.send(cmd.targetSpeed, speed.normalizationSpeedToAxis().bytes)
    }
}
