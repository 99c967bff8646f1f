/*
 * Keeps the MC0 joystick sensitivity in step with the device. query sends requestParams, and its
 * reply reaches onFrameAvailable, which emits the sensitivity into joystickSensitivityOfInt.
 * setJoystickSensitivity writes a new value with the extCtrlSpeed command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * mc0 设备
 */
class MC0JoystickControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : JoystickControlFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {

            cmd.requestParams -> {
                // Replies shorter than 21 bytes are ignored. Byte 20 is sign-extended, so 0xFF
                // emits -1.
                frame.content?.takeIf { it.size >= 21 }?.let {
                    joystickSensitivityOfInt.emit(it[20].toInt())
                }
            }

        }
    }


    override suspend fun setJoystickSensitivity(sensitivity: Int) {
        // The value is clamped between the first and last of joystickSensitivityOptions and sent
        // as a one-byte payload.
        device.send(
            cmd.extCtrlSpeed, byteArrayOf(
                sensitivity.clamp(
                    joystickSensitivityOptions.first, joystickSensitivityOptions.last
                ).toByte()
            )
        )
    }


    override suspend fun query() {
        device.send(cmd.requestParams)
    }


}
