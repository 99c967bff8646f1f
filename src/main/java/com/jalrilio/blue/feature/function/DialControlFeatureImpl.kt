/*
 * Keeps the dial habit in step with the device. query asks for it, setDialHabit writes it as one
 * byte, and onFrameAvailable turns the matching reply into the flow's value.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

class DialControlFeatureImpl constructor(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd),
    DialControlFeature {

    override val dialHabit: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow(false)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // Any frame whose command is not dialHabit leaves the state untouched.
        if (cmd.dialHabit != frame.cmd) {
            return
        }
        frame.content?.let {
            // Only the first byte counts, where 1 gives true and any other value gives false. Null
            // content emits nothing.
            dialHabit.emit(it.first() == 1.toByte())
        }
    }

    override suspend fun query() {
        // The query command carries the dialHabit command byte as its payload, naming the setting
        // to report.
        device.send(cmd.queryCmd, byteArrayOf(cmd.dialHabit))
    }

    override suspend fun setDialHabit(habit: Boolean) {
        // true goes out as 1 and false as 0, matching the decoding in onFrameAvailable.
        device.send(cmd.dialHabit, byteArrayOf(if (habit) 1 else 0))
    }
}
