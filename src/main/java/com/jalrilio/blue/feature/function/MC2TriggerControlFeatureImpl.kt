/*
 * Trigger control that keeps all inherited behavior and only sets which trigger-hold functions are
 * offered: six entries, from NONE through FOCUS, in the listed order.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2TriggerControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : TriggerControlFeatureImpl(device, cmd) {
    override val triggerHoldOptions: List<TriggerHoldFunction> = listOf(
        TriggerHoldFunction.NONE,
        TriggerHoldFunction.PAN_AND_TILT,
        TriggerHoldFunction.ALL_LOCK,
        TriggerHoldFunction.QUICK_FOLLOW,
        TriggerHoldFunction.FPV,
        TriggerHoldFunction.FOCUS
    )
}
