/*
 * Sends wheel settings to a device as single-byte commands and reflects the device's replies into
 * three state flows. The setters only send; the flows change only when onFrameAvailable receives a
 * frame whose cmd matches a wheel command. Callers therefore see confirmed values after a query or
 * a device reply, not after their own writes.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

open class WheelControlFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    WheelControlFeature {
    /**
     * The lazy flows hold NONE, 0 and false until the first matching frame arrives.
     */
    override val wheelControl by lazy { MutableStateFlow(WheelFunction.NONE) }
    override val wheelSensitivity by lazy { MutableStateFlow(0) }
    override val wheelHabit by lazy { MutableStateFlow(false) }
    /**
     * The list order is the wire value, so TILT is sent as 3 and ROLL as 4, unlike the enum's
     * declaration order. Reordering this list changes what the device receives.
     */
    override val wheelOptions: List<WheelFunction> = listOf(
        WheelFunction.FOCUS1,
        WheelFunction.FOCUS2,
        WheelFunction.FOCUS_E,
        WheelFunction.TILT,
        WheelFunction.ROLL,
        WheelFunction.PAN
    )
    override val wheelSensitivityOptions: IntRange = 0..100

    // The device expects the position of the function within wheelOptions.
    override suspend fun wheelControl(function: WheelFunction) {
        device.send(cmd.wheelFunction, byteArrayOf(wheelOptions.indexOf(function).toByte()))
    }

    /**
     * The value goes to clamp with the range ends 0 and 100 before it is narrowed to one byte.
     */
    override suspend fun wheelSensitivity(sensitivity: Int) {
        device.send(
            cmd.wheelSensitivity,
            byteArrayOf(
                sensitivity.clamp(wheelSensitivityOptions.first, wheelSensitivityOptions.last)
                    .toByte()
            )
        )
    }

    override suspend fun wheelHabit(habit: Boolean) {
        device.send(cmd.wheelHabit, byteArrayOf(if (habit) 1 else 0))
    }

    // Requests the current values of all wheel settings at once.
    override suspend fun query() {
        // The payload is the three command ids themselves. The flows update only when
        // onFrameAvailable gets frames carrying those ids.
        device.send(cmd.queryCmd, byteArrayOf(cmd.wheelFunction,cmd.wheelHabit,cmd.wheelSensitivity))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.wheelFunction -> {
                frame.content?.firstOrNull()?.let {
                    // The first content byte is read as a position in wheelOptions, matching how
                    // wheelControl sends it; an empty reply or a position past the list is ignored.
                    wheelOptions.getOrNull(it.toInt())?.let { option -> wheelControl.emit(option) }
                }
            }

            cmd.wheelSensitivity -> {
                // Byte.toInt is signed, so a raw byte of 200 reads as -56 before the clamp.
                frame.content?.firstOrNull()?.let {
                    wheelSensitivity.emit(
                        it.toInt()
                            .clamp(wheelSensitivityOptions.first, wheelSensitivityOptions.last)
                    )
                }
            }

            cmd.wheelHabit -> {
                frame.content?.firstOrNull()?.let {
                    // Only exactly 1 counts as true; 0, 2 or any other byte gives false.
                    wheelHabit.emit(it.toInt() == 1)
                }
            }

            else -> {}
        }
    }


}
