/*
 * Runs device calibration as a command-and-reply exchange. startCalibration sends the matching
 * command for gyro, accelerometer or one-key calibration and publishes a Calibrating state.
 * onFrameAvailable maps each incoming frame's command back to a calibration type and publishes
 * Success or Failure. Both paths write the same calibrationResult flow, which starts as None/None.
 */
package com.jalrilio.blue.feature.function

import android.util.Log
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

open class CalibrationFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    CalibrationFeature {

    override val calibrationResult by lazy {
        MutableStateFlow(
            CalibrationResult(CalibrationType.None, CalibrationState.None)
        )
    }

    override suspend fun onFrameAvailable(frame: Frame) {

        val type = when (frame.cmd) {
            cmd.calibrateGyro -> CalibrationType.Gyro
            cmd.calibrateAcc -> CalibrationType.Accelerometer
            // Electrical and Mechanical replies are recognised here, but startCalibration does not
            // send those commands.
            cmd.calibrateElectric -> CalibrationType.Electrical
            cmd.calibrateMechanicalAngle -> CalibrationType.Mechanical
            cmd.oneKeyCali -> CalibrationType.OneKey
            else -> CalibrationType.None
        }

        // Frames for any other command leave the current result unchanged.
        if (type == CalibrationType.None) return
        // Null content emits nothing. Bytes are signed, so a first byte of 1 gives Success, while
        // 0 or any byte from 0x80 up (negative) gives Failure.
        frame.content?.let {
            // 首字节大于0表示校准成功
            val result = it.first() > 0
            calibrationResult.emit(
                CalibrationResult(
                    type,
                    if (result) CalibrationState.Success else CalibrationState.Failure
                )
            )
        }
    }

    override suspend fun startCalibration(type: CalibrationType, axis: Axis?) {
        when (type) {
            CalibrationType.Gyro -> device.send(cmd.calibrateGyro)
            CalibrationType.Accelerometer -> device.send(cmd.calibrateAcc)
            CalibrationType.OneKey -> device.send(cmd.oneKeyCali)
            else -> {
                if (ProviderImp.allowDebugLog)
                    Log.w("M10", "startCalibration(type: $type[不支持的Type], axis: $axis)")
                return
            }
        }
        calibrationResult.emit(CalibrationResult(type, CalibrationState.Calibrating))
    }
}
