/*
 * Reads and writes posture fine-tuning through the attitude-tuning command, within -99..99.
 * Matching incoming frames are decoded into an AxisByte using the range bounds and emitted on
 * postureFineTuning. Outgoing values pass through constraint with the same bounds before being
 * sent.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1V2019PostureFineTuningFeatureImpl(
    device: Device,
    cmd: Cmd
) : PostureFineTuningFeatureImpl(device, cmd) {

    override val postureFineTuningRange: IntRange = -99..99

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.attitudeTuning) {
            return
        }
        val content = frame.content ?: return
        // A frame with no content, or one that toAxisByte cannot decode, is dropped without
        // emitting anything.
        val axisByte =
            content.toAxisByte(postureFineTuningRange.first, postureFineTuningRange.last) ?: return
        postureFineTuning.emit(axisByte)
    }

    override suspend fun postureFineTuning(axisByte: AxisByte) {
        val byte = axisByte.constraint(postureFineTuningRange.first, postureFineTuningRange.last)
        device.send(cmd.attitudeTuning, byte.bytes)
    }
}
