/*
 * Reports one-key telescopic calibration progress. startCalibration emits Calibrating and sends
 * the telescopic calibration command. Incoming frames with that same command are mapped by their
 * first content byte to Calibrating, Success or Failure on calibrationResult.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MU0CalibrationFeatureImpl(
    device: Device,
    cmd: Cmd
) : CalibrationFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        val type =
            if (frame.cmd == cmd.telescopicCalibration) CalibrationType.OneKey else CalibrationType.None
        if (type == CalibrationType.None) {
            return
        }
        val content = frame.content ?: return
        // Status byte 1 emits Calibrating, 2 emits Success and 3 emits Failure, while any other
        // value emits nothing.
        when (content.first().toInt()) {
            1 -> {
                calibrationResult.emit(CalibrationResult(type, CalibrationState.Calibrating))
            }
            2 -> {
                calibrationResult.emit(CalibrationResult(type, CalibrationState.Success))
            }
            3 -> {
                calibrationResult.emit(CalibrationResult(type, CalibrationState.Failure))
            }
        }

    }

    override suspend fun startCalibration(type: CalibrationType, axis: Axis?) {
        // Any type other than OneKey returns without emitting or sending, and axis is never used.
        if (type != CalibrationType.OneKey) {
            return
        }
        calibrationResult.emit(CalibrationResult(type, CalibrationState.Calibrating))
        device.send(cmd.telescopicCalibration)
    }
}
