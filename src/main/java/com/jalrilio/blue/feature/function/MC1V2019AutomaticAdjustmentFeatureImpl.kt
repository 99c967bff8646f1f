/*
 * Replaces the inherited automatic adjustment with one autoTune command whose single payload byte
 * is the modeControl subcommand.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1V2019AutomaticAdjustmentFeatureImpl(device: Device, cmd: Cmd) :
    M13AutomaticAdjustmentFeatureImpl(device, cmd) {
    override suspend fun automaticAdjustment() {
        device.send(cmd.autoTune, byteArrayOf(cmd.autoTuneCmd.modeControl))
    }
}
