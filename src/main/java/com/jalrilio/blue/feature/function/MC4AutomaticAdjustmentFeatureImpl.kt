/*
 * Starts the device's auto-tune and reports its progress on automaticState. automaticAdjustment
 * sends the autoTune command and emits START, and the device's reply frame then arrives at
 * onFrameAvailable, which emits the final state.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC4AutomaticAdjustmentFeatureImpl(
        device: Device, cmd: Cmd
) : AutomaticAdjustmentFeatureImpl(device, cmd) {
    override suspend fun automaticAdjustment() {
        cmd.autoTune.also { cmd(it) }
        automaticState.emit(FunctionState.START)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.autoTune) return
        // A frame with null content is dropped, so no state is emitted for it.
        val value = frame.content?.first() ?: return

        // Any code other than the three known result codes emits NONE rather than leaving the last
        // state in place.
        val state =
                when (value) {
                    cmd.autoTuneCmd.successful -> FunctionState.SUCCESS
                    cmd.autoTuneCmd.failure -> FunctionState.FAILURE
                    cmd.autoTuneCmd.unusable -> FunctionState.UNUSABLE
                    else -> FunctionState.NONE
                }
        automaticState.emit(state)
    }
}
