/*
 * Starts automatic tuning with one global command and reports FAILURE when the global channel
 * answers with the auto-tune error code; other global replies are ignored.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1AutomaticAdjustmentFeatureImpl(device: Device, cmd: Cmd) :
    AutomaticAdjustmentFeatureImpl(device, cmd) {

    override suspend fun automaticAdjustment() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.autoTune))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.global) {
            val content = frame.content ?: return
            // Assumes every global reply carries at least one byte, its command code.
            val first = content.first()
            when (first) {
                cmd.globalCmd.autoTuneError -> {
                    automaticState.emit(FunctionState.FAILURE)
                }
            }
        }
    }
}
