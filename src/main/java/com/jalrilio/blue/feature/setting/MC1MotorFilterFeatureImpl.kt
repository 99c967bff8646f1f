/*
 * Writes, queries and decodes the motor filter setting. Replies pass through onFrameAvailable,
 * which publishes them to the motorFilter flow, so a query only yields a value once the matching
 * frame comes back.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1MotorFilterFeatureImpl(
    device: Device,
    cmd: Cmd
) : MotorFilterFeatureImpl(device, cmd) {


    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.motorFilter))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // Frames for other commands are ignored, so the inherited handler can receive every
        // incoming frame.
        if (frame.cmd != cmd.motorFilter) return
        // If the content is null, or toAxisByte returns null, nothing is emitted.
        frame.content?.toAxisByte(
            motorFilterRange.first, motorFilterRange.last
        )?.let { motorFilter.emit(it) }

    }

    override suspend fun motorFilter(value: AxisByte) {
        device.send(
            cmd.motorFilter,
            value.constraint(motorFilterRange.first, motorFilterRange.last).bytes
        )
    }
}
