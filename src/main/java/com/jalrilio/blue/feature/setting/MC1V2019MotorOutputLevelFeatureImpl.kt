/*
 * Handles the motor power level through the motorOutput command with AxisByte payloads rather than
 * an ordinal byte. Incoming frames are turned into an AxisByte bounded by motorOutputLevelRange
 * and converted to a level, while outgoing levels are converted into an AxisByte and constrained
 * before sending.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1V2019MotorOutputLevelFeatureImpl(
    device: Device,
    cmd: Cmd
) : MotorOutputLevelFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.motorOutput) return
        // Null content, or a null result from toAxisByte, emits nothing.
        frame.content?.toAxisByte(
            motorOutputLevelRange.first, motorOutputLevelRange.last
        )?.let {
            val level = it.toLevel()
            motorOutputLevel.emit(level)
        }
    }

    /**
     * Writes go through motorOutput, the same command that the query asks for and that
     * onFrameAvailable matches.
     */
    override suspend fun motorOutputLevel(level: MotorPowerLevel) {
        device.send(
            cmd.motorOutput,
            level.toAxisByte()
                .constraint(motorOutputLevelRange.first, motorOutputLevelRange.last).bytes
        )
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.motorOutput))
    }
}
