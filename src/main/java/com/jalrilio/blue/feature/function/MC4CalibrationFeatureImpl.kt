/*
 * Runs gyro calibration and reports it on calibrationResult. startCalibration emits Calibrating
 * and then sends calibrateGyro, and the device's reply, handled in onFrameAvailable, emits Success
 * or Failure.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC4CalibrationFeatureImpl(
        device: Device, cmd: Cmd
) : CalibrationFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        val calType = when (frame.cmd) {
            cmd.calibrateGyro -> CalibrationType.Gyro
            else -> CalibrationType.None
        }
        // Frames for any other command are ignored.
        if (calType == CalibrationType.None) return

        // Only the first content byte counts: 1 gives Success, and any other value, such as 0 or
        // 2, gives Failure. Null content emits nothing.
        frame.content?.first()?.toInt()?.let { state ->
            val result = state == 1
            calibrationResult.emit(
                    CalibrationResult(
                            calType,
                            if (result) CalibrationState.Success else CalibrationState.Failure
                    )
            )
        }
    }

    /**
     * The axis argument is not read.
     */
    override suspend fun startCalibration(type: CalibrationType, axis: Axis?) {
        when (type) {
            CalibrationType.Gyro -> {
                // Calibrating is emitted before the command goes out, so the reply's result always
                // follows it.
                calibrationResult.emit(
                        CalibrationResult(
                                type,
                                CalibrationState.Calibrating
                        )
                )
                cmd.calibrateGyro.also { cmd(it) }
            }
            else -> {
                // Any type other than Gyro sends nothing and emits no result.
                return
            }
        }
    }
}
