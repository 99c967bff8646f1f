/*
 * Maps the somatosensory on/off byte to and from FunctionState. When reading, 1 means START and
 * any other byte means END. When writing, START is sent as 1, END as 2 and any other state as 0. A
 * write is skipped if the requested state equals the current value. Euler posture is sent as the
 * AxisShort's own bytes.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4SomatosensoryControlImpl(device: Device, cmd: Cmd): SomatosensoryControlImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.somatosensoryCmd -> {
                val first = frame.content?.first() ?: return
                // A reply of 2, 0 or any byte other than 1 is treated as END.
                val isStart = (first.toInt() == 1)
                val state = if (isStart) {
                    FunctionState.START
                } else {
                    FunctionState.END
                }
                somatosensoryControl.emit(state)
            }

        }
    }

    /**
     * 体感功能控制
     */
    override suspend fun somatosensoryControl(state: FunctionState) {
        // Repeated requests for the state already held produce no frame, so the check depends on
        // somatosensoryControl being kept current by replies.
        if (state == this.somatosensoryControl.value) return
        // Any state other than START or END is encoded as 0.
        val byte: Byte = when (state) {
            FunctionState.START -> 1
            FunctionState.END -> 2
            else -> 0
        }
        set(cmd.somatosensoryCmd, byteArrayOf(byte))
    }

    /**
     * 设置体感姿态
     */
    override suspend fun setSomatosensoryEuler(value: AxisShort) {
        set(cmd.somatosensoryEuler, value.bytes)
    }

    /**
     * 查询体感功能状态。
     */
    override suspend fun queryControlState() {
        query(cmd.somatosensoryCmd)
    }
}
