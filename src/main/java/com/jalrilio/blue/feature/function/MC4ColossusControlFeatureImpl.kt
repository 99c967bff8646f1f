/*
 * Handles panorama capture for this device model. It offers fixed option lists, sends start or
 * stop as a one-byte argument to the panorama-state command, and copies the state reported in
 * incoming frames into colossusControl. Capture parameters go out as a timed sequence of separate
 * set commands.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

open class MC4ColossusControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : ColossusControlFeatureImpl(device, cmd) {

    /**
     * Lists the value of every LensFocalLength entry, in declaration order.
     */
    override val lensFocalLengthOptions: List<Int> = LensFocalLength.values().map { it.value }.toList()

    override val overlapRateOptions: IntRange = 20..99

    override val sensorTypeOptions: List<SensorType> =
        listOf(SensorType.FULL_FRAME, SensorType.APS_C, SensorType.M4_3)

    override val intervalTimeOptions: IntRange = 500..10000

    override val photoAspectRatioOptions: List<PhotoAspectRatio> = PhotoAspectRatio.values().toList()

    override suspend fun colossusControl(function: FunctionState) {
        // Skips sending when the requested state equals the last emitted state, which this class
        // updates only when a panoramaState frame arrives.
        if (colossusControl.value == function) {
            return
        }
        val args = when (function) {
            // START maps to 0x01, and every other FunctionState, END included, maps to 0x02.
            FunctionState.START -> byteArrayOf(0x01)
            else -> byteArrayOf(0x02)
        }
        set(cmd.panoramaState, args)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            // A first content byte of 0x01 emits START, any other byte emits END, and null content
            // emits nothing.
            cmd.panoramaState -> frame.content
                ?.let { it.first() == 0x01.toByte() }
                ?.let { isRunning ->
                    (if (isRunning) FunctionState.START else FunctionState.END)
                        .let { colossusControl.emit(it) }
                }
        }
    }

    override suspend fun queryStatus() {
        query(cmd.panoramaState)
    }

    override suspend fun setColossusParam(param: ColossusParam) {
        set(cmd.panoramaHorizontalInc, byteArrayOf(param.horizontalDegree.clamp(0, 255).toByte()))
        // A 50 ms pause follows each write, so the five commands go out one by one in this order.
        delay(50)
        set(cmd.panoramaHorizontalNum, byteArrayOf(param.horizontalNum.toByte()))
        delay(50)
        set(cmd.panoramaVerticalInc, byteArrayOf(param.verticalDegree.clamp(0, 180).toByte()))
        delay(50)
        set(cmd.panoramaVerticalNum, byteArrayOf(param.verticalNum.toByte()))
        delay(50)
        set(cmd.panoramaStayTime, param.intervalTime.getBytes())
    }

}
