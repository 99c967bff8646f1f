/*
 * Narrows each system-state frame to three SystemState values by its first byte, and asks the
 * device for its state.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MU0SystemStateFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC4SystemStateFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.sysState) {
            //只取第1字节
            frame.content?.let {
                // Example: byte 0 gives NONE, 2 gives SLEEP, and any other byte, such as 5, gives
                // NORMAL.
                val state = when (it.first().toInt()) {
                    0 -> SystemState.NONE
                    2 -> SystemState.SLEEP
                    else -> SystemState.NORMAL
                }
                systemState.emit(state)
            }
        }
    }

    override suspend fun query() {
        // The payload is the sysState command byte itself.
        device.send(cmd.queryCmd, byteArrayOf(cmd.sysState))
    }

}
