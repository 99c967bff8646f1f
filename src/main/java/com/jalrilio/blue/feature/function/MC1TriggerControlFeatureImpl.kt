/*
 * Fixes the trigger choices offered on this device: eight functions for holding the trigger and
 * four for a single press, with NONE included in both lists.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC1TriggerControlFeatureImpl(device: Device, cmd: Cmd) :
    TriggerControlFeatureImpl(device, cmd) {
    override val triggerHoldOptions: List<TriggerHoldFunction> = listOf(
        TriggerHoldFunction.NONE,
        TriggerHoldFunction.ALL_LOCK,
        TriggerHoldFunction.QUICK_FOLLOW,
        TriggerHoldFunction.FPV,
        TriggerHoldFunction.PAN_AND_TILT,
        TriggerHoldFunction.TILT,
        TriggerHoldFunction.ROLL,
        TriggerHoldFunction.PAN,
    )
    override val triggerOnceOptions: List<TriggerFunction> = listOf(
        TriggerFunction.NONE,
        TriggerFunction.RECENTER,
        TriggerFunction.SELFIE,
        TriggerFunction.SHUTTER,
    )
}
