/*
 * Keeps the per-axis manual position sensitivity in step with the device, storing it as tenths in
 * AxisByte. query asks for the parameter block. onFrameAvailable reads roll, tilt and pan floats
 * from that reply, multiplies them by ten and emits them to manualPositionSensitivity.
 * manualPositionSensitivity(value) clamps each axis to manualPositionSensitivityRange, divides it
 * by ten and sends it as a float in its own command tagged 0, 1 or 2.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.bytes
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.toFloat
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class MC0ManualPositionSensitivityFeatureImpl(
    device: Device,
    cmd: Cmd
) : ManualPositionSensitivityFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) return
        val content = frame.content ?: return
        // Each axis is a four-byte float, at 39–42, 43–46 and 47–50, so a reply shorter than 51
        // bytes is dropped and nothing is emitted.
        if (content.size < 51) return
        val roll = content.copyOfRange(39, 43).toFloat()
        val tilt = content.copyOfRange(43, 47).toFloat()
        val pan = content.copyOfRange(47, 51).toFloat()
        // For example a float of 2.5 becomes 25; toInt truncates, so 2.49 becomes 24.
        manualPositionSensitivity.emit(
            AxisByte(
                (roll * 10).toInt().toByte(),
                (tilt * 10).toInt().toByte(),
                (pan * 10).toInt().toByte()
            )
        )
    }

    override suspend fun manualPositionSensitivity(value: AxisByte) {
        val roll = clamp(
            value.roll,
            manualPositionSensitivityRange.first,
            manualPositionSensitivityRange.last
        ) / 10.0f
        val tilt = clamp(
            value.tilt,
            manualPositionSensitivityRange.first,
            manualPositionSensitivityRange.last
        ) / 10.0f
        val pan = clamp(
            value.pan,
            manualPositionSensitivityRange.first,
            manualPositionSensitivityRange.last
        ) / 10.0f
        // The payload is the axis selector byte followed by the bytes of the float, and the 100 ms
        // pauses space out the three writes.
        device.send(cmd.manualPosSensitivity, byteArrayOf(0x00) + bytes(roll))
        delay(100)
        device.send(cmd.manualPosSensitivity, byteArrayOf(0x01) + bytes(tilt))
        delay(100)
        device.send(cmd.manualPosSensitivity, byteArrayOf(0x02) + bytes(pan))
        delay(100)
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }
}
