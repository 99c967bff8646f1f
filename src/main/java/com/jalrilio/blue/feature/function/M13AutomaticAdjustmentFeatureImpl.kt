/*
 * Starts auto-tune with a single start byte on the autoTune command. The states the device reports
 * on that command are published to automaticState.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M13AutomaticAdjustmentFeatureImpl(device: Device, cmd: Cmd): AutomaticAdjustmentFeatureImpl(device, cmd) {
    override suspend fun automaticAdjustment() {
        device.send(cmd.autoTune, byteArrayOf(cmd.autoTuneCmd.start))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.autoTune) {
            return
        }
        // The first content byte is matched against FunctionState values. Unknown bytes and null
        // content emit nothing.
        frame.content?.first()?.let { state ->
            FunctionState.values().find { it.value == state }?.let {
                automaticState.emit(it)
            }
        }
    }
}
