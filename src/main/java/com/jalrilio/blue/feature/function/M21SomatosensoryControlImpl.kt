/*
 * Sends somatosensory start/stop, Euler values and state queries to the GIMBAL_HANDLE module.
 * Control state goes through set, while Euler values go through notify.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M21SomatosensoryControlImpl(
    device: Device,
    cmd: Cmd
) : MC4SomatosensoryControlImpl(device, cmd) {

    override suspend fun somatosensoryControl(state: FunctionState) {
        // No write happens when the requested state already equals somatosensoryControl.value.
        if (state == somatosensoryControl.value) return
        // START maps to 1, END to 2 and any other state to 0. This local shadows the cmd property,
        // hence this.cmd below.
        val cmd = when (state) {
            FunctionState.START -> 1
            FunctionState.END -> 2
            else -> 0
        }
        set(
            this.cmd.somatosensoryCmd,
            byteArrayOf(
                cmd.toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun setSomatosensoryEuler(value: AxisShort) {
        notify(
            this.cmd.somatosensoryEuler,
            value.bytes,
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun queryControlState() {
        query(cmd.somatosensoryCmd, target = GcpFrame.Module.GIMBAL_HANDLE)
    }
}
