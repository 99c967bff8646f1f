/*
 * Runs calibration for the M10 device and reports its progress on the shared calibrationResult
 * flow. startCalibration first emits Calibrating, then sends the command for the chosen type,
 * adding an axis byte for electrical and mechanical calibration. The device's reply frame later
 * reaches onFrameAvailable, which matches its cmd against the same command set and emits Success
 * or Failure. Frames with any other command are ignored.
 */
package com.jalrilio.blue.feature.function

import android.util.Log
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * 校准功能实现，用于控制校准过程并监听校准结果。
 * 通过该类，开发者可以启动校准流程，并获取校准结果的实时更新。
 * 若想修改校准结果部分的处理流程，可以自行修改本类。
 */
class M10CalibrationFeatureImpl(device: Device, cmd: Cmd)
    : CalibrationFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        val type = when {
            frame.cmd == cmd.calibrateGyro -> CalibrationType.Gyro
            frame.cmd == cmd.calibrateAcc -> CalibrationType.Accelerometer
            frame.cmd == cmd.calibrateElectric -> CalibrationType.Electrical
            frame.cmd == cmd.calibrateMechanicalAngle ->  CalibrationType.Mechanical
            else -> CalibrationType.None
        }
        if (type == CalibrationType.None) {
            return
        }
        // Electrical and mechanical replies carry the axis value in byte 0 and the result flag in
        // byte 1; content shorter than two bytes is reported as Failure with no axis.
        if (type == CalibrationType.Electrical || type == CalibrationType.Mechanical) {
            // A frame with null content emits nothing, so listeners keep seeing Calibrating.
            frame.content?.let { content ->
                if (content.size < 2) {
                    calibrationResult.emit(CalibrationResult(type, CalibrationState.Failure, null))
                    return
                }
                // An axis byte that matches no Axis entry gives a null axis rather than an error.
                val axis = Axis.entries.find {
                    it.value == content.first()
                }
                // Kotlin bytes are signed, so a flag of 1 means Success while 0 or any byte from
                // 0x80 upward means Failure.
                val success = content[1] > 0
                calibrationResult.emit(
                    CalibrationResult(
                        type, if (success) {
                            CalibrationState.Success
                        } else {
                            CalibrationState.Failure
                        }, axis
                    )
                )
            }
        } else {
            frame.content?.let {
                // Gyro and accelerometer replies carry only the result flag, in the first byte,
                // tested the same signed way.
                val success = it.first() > 0
                calibrationResult.emit(
                    CalibrationResult(
                        type, if (success) {
                            CalibrationState.Success
                        } else {
                            CalibrationState.Failure
                        }
                    )
                )
            }
        }
    }

    override suspend fun startCalibration(type: CalibrationType, axis: Axis?) {
        // Calibrating is emitted before the send so that listeners see it ahead of any reply
        // handled in onFrameAvailable.
        calibrationResult.emit(CalibrationResult(type, CalibrationState.Calibrating))
        when (type) {
            CalibrationType.Gyro -> {
                device.send(cmd.calibrateGyro)
            }
            CalibrationType.Accelerometer -> {
                device.send(cmd.calibrateAcc)
            }
            CalibrationType.Electrical -> {
                // Electrical and Mechanical need an axis; a null axis throws
                // IllegalArgumentException after Calibrating has already been emitted.
                axis?.let {
                    device.send(cmd.calibrateElectric, byteArrayOf(it.value))
                } ?: throw IllegalArgumentException("M10 startCalibration(type: Electrical, axis: null[不能为null])")
            }
            CalibrationType.Mechanical -> {
                axis?.let {
                    device.send(cmd.calibrateMechanicalAngle, byteArrayOf(it.value))
                } ?: throw IllegalArgumentException("M10 startCalibration(type: Mechanical, axis: null[不能为null])")
            }
            else -> {
                // Other types such as None send nothing, so Calibrating remains the last emitted
                // state; a warning is logged only when debug logging is on.
                if (ProviderImp.allowDebugLog) { Log.w("M10", "startCalibration(type: $type[不支持的Type], axis: $axis)") }
            }
        }
    }
}
