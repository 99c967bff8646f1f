/*
 * Keeps the device's per-axis motor output in a state flow and writes new values back. Frames
 * carrying the motor output command are decoded with the 0..100 range bounds and emitted to
 * collectors. query asks the device to report the value, and the setter passes its value through
 * constraint with the same bounds before sending.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 电机输出调节
 */
open class MotorOutputFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd),
    MotorOutputFeature {
    override val motorOutput: MutableStateFlow<AxisByte> by lazy {
        MutableStateFlow(AxisByte())
    }

    override val motorOutputRange: IntRange = 0..100

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.motorOutput) return
        // Any exception from decoding or emitting is caught and dropped, so a malformed frame
        // leaves the flow unchanged; null content is skipped too.
        runCatching {
            frame.content
                ?.toAxisByte(
                    motorOutputRange.first,
                    motorOutputRange.last,
                )
                ?.let { axisByte -> motorOutput.emit(axisByte) }
        }
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.motorOutput))
    }

    override suspend fun motorOutput(value: AxisByte) {
        device.send(cmd.motorOutput, value.constraint(motorOutputRange.first, motorOutputRange.last).bytes)
    }
}
