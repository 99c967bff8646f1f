/*
 * Converts motor output levels between the device's zero-based axis bytes and a one-based range of
 * 1 to 5 shown to callers. Frames with the motor output command are decoded into roll, tilt and
 * pan, shifted up by one, clamped and emitted on motorOutput. Values to send are clamped first and
 * then shifted down by one. query asks for the current value, and the reply comes back through
 * onFrameAvailable.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4MotorOutputFeatureImpl(
    device: Device,
    cmd: Cmd
): MotorOutputFeatureImpl(
    device,
    cmd
) {

    override val motorOutputRange: IntRange = (1..5)

    override suspend fun onFrameAvailable(frame: Frame) {
        val cmd = frame.cmd
        if(cmd != this.cmd.motorOutput) {
            return
        }
        // An exception from decoding or emitting is caught and the frame is dropped; a missing
        // content or axis also returns without emitting.
        kotlin.runCatching {
            val content = frame.content ?: return
            val axis = content.toAxisByte() ?: return
            // A received roll of 0 becomes 1 and 4 becomes 5, while 7 becomes 8 and is clamped to
            // 5.
            val rollValue = clamp(
                axis.roll + 1,
                motorOutputRange.first,
                motorOutputRange.last
            ).toByte()
            val tiltValue = clamp(
                axis.tilt + 1,
                motorOutputRange.first,
                motorOutputRange.last
            ).toByte()
            val panValue = clamp(
                axis.pan + 1,
                motorOutputRange.first,
                motorOutputRange.last
            ).toByte()
            motorOutput.emit(
                AxisByte(rollValue, tiltValue, panValue)
            )
        }
    }

    override suspend fun query() {
        query(cmd.motorOutput)
    }

    /**
     * For example, a requested tilt of 3 is sent as 2, and 0 is first clamped to 1 and then sent
     * as 0.
     */
    override suspend fun motorOutput(value: AxisByte) {

        //去掉零点
        val rollValue = (clamp(
            value.roll,
            motorOutputRange.first,
            motorOutputRange.last
        ) - 1).toByte()

        val tiltValue = (clamp(
            value.tilt,
            motorOutputRange.first,
            motorOutputRange.last
        ) - 1).toByte()
        val panValue = (clamp(
            value.pan,
            motorOutputRange.first,
            motorOutputRange.last
        ) - 1).toByte()
        set(cmd.motorOutput, AxisByte(rollValue, tiltValue, panValue).bytes)
    }
}
