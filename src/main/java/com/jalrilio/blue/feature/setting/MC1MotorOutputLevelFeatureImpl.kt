/*
 * Maps the motor power level to and from a single byte holding its MotorPowerLevel ordinal.
 * Incoming motorOutputLevel frames are decoded and emitted to the motorOutputLevel flow, and the
 * setter sends the ordinal back to the device.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1MotorOutputLevelFeatureImpl(
    device: Device,
    cmd: Cmd
) : MotorOutputLevelFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.motorOutputLevel) return
        // The first content byte is the ordinal of the power level
        frame.content?.firstOrNull()?.let {
            // A byte outside the ordinal range gives null and is dropped. A byte of 5 with three
            // levels is dropped, and a negative byte is dropped too.
            MotorPowerLevel.values().getOrNull(it.toInt())?.let {
                motorOutputLevel.emit(it)
            }
        }
    }

    override suspend fun motorOutputLevel(level: MotorPowerLevel) {
        // The ordinal becomes the payload, so the second declared level is sent as byte 1.
        val low = level.ordinal
        MotorPowerLevel.values().getOrNull(low)?.let {
            device.send(cmd.motorOutputLevel, byteArrayOf(low.toByte()))
        }

    }
}
