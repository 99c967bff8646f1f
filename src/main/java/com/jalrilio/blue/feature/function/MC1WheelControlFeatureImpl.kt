/*
 * Wheel control that keeps all inherited behavior and only limits the selectable wheel functions
 * to FOCUS1, FOCUS2, FOCUS_E and ROLL.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC1WheelControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : WheelControlFeatureImpl(device, cmd) {
    override val wheelOptions: List<WheelFunction> =
        listOf(WheelFunction.FOCUS1, WheelFunction.FOCUS2, WheelFunction.FOCUS_E, WheelFunction.ROLL)
}
