/*
 * Keeps the per-axis motor output in step with the device. query requests the parameter block, and
 * onFrameAvailable emits raw bytes 10, 11 and 12 of its reply as roll, tilt and pan. motorOutput
 * sends each axis, clamped to motorOutputRange, in a separate command.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class MC0MotorOutputFeatureImpl(device: Device, cmd: Cmd) : MotorOutputFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) return
        val content = frame.content ?: return
        // Index 12 must exist, so a reply shorter than 13 bytes is ignored.
        if (content.size < 13) return
        motorOutput.emit(AxisByte(content[10], content[11], content[12]))
    }

    override suspend fun motorOutput(value: AxisByte) {
        // The payload is the axis index 0, 1 or 2 and then one value byte, with a 100 ms delay
        // after each send.
        device.send(
            cmd.motorOutput,
            byteArrayOf(0x00, clamp(value.roll, motorOutputRange.first, motorOutputRange.last).toByte())
        )
        delay(100)
        device.send(
            cmd.motorOutput,
            byteArrayOf(0x01, clamp(value.tilt, motorOutputRange.first, motorOutputRange.last).toByte())
        )
        delay(100)
        device.send(
            cmd.motorOutput,
            byteArrayOf(0x02, clamp(value.pan, motorOutputRange.first, motorOutputRange.last).toByte())
        )
        delay(100)
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }
}
