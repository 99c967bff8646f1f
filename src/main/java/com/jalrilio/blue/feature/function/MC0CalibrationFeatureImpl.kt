/*
 * Runs one-key calibration: startCalibration marks the chosen type as Calibrating and sends
 * oneKeyCali with a type byte, and the device's oneKeyCali reply is turned back into a Success or
 * Failure result on calibrationResult.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC0CalibrationFeatureImpl(device: Device, cmd: Cmd) : CalibrationFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.oneKeyCali) {
            return
        }
        val content = frame.content ?: return
        if (content.size < 2) {
            return
        }
        val type = when (content.first()) {
            2.toByte() -> CalibrationType.Accelerometer
            3.toByte() -> CalibrationType.Gyro
            else -> return
        }
        // The byte is signed, so only 1..127 count as failure; 0 and values 0x80..0xFF give
        // Success.
        calibrationResult.emit(
            CalibrationResult(
                type,
                if (content[1] > 0) CalibrationState.Failure else CalibrationState.Success
            )
        )
    }

    override suspend fun startCalibration(type: CalibrationType, axis: Axis?) {
        calibrationResult.emit(CalibrationResult(type, CalibrationState.Calibrating))
        // Bytes 2 and 3 here must match the codes decoded in onFrameAvailable; other types fail at
        // once without contacting the device.
        when (type) {
            CalibrationType.Accelerometer -> {
                device.send(cmd.oneKeyCali, byteArrayOf(2))
            }

            CalibrationType.Gyro -> {
                device.send(cmd.oneKeyCali, byteArrayOf(3))
            }

            else -> calibrationResult.emit(CalibrationResult(type, CalibrationState.Failure))
        }
    }
}
