/*
 * Runs the M21 auto-tune. automaticAdjustment sends cmd.autoTune with no payload to the gimbal
 * handle module. onFrameAvailable then maps the first byte of each cmd.autoTuneResult frame to
 * SUCCESS, FAILURE or NONE on automaticState.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class M21AutomaticAdjustmentFeatureImpl(
    device: Device,
    cmd: Cmd
) : AutomaticAdjustmentFeatureImpl(device, cmd) {
    override suspend fun automaticAdjustment() {
        cmd(cmd.autoTune, null, GcpFrame.Module.GIMBAL_HANDLE)
        // START is emitted right after the send, without waiting for any reply.
        automaticState.emit(FunctionState.START)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.autoTuneResult -> {
                val value = frame.content ?: return
                automaticState.emit(
                    when (value.first()) {
                        cmd.autoTuneCmd.successful -> FunctionState.SUCCESS
                        cmd.autoTuneCmd.failure -> FunctionState.FAILURE
                        else -> FunctionState.NONE
                    }
                )
            }
        }
    }
}
