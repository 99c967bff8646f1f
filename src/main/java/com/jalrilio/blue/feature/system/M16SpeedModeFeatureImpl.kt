/*
 * Reports and sets the speed mode as a start/stop flag carried in one byte under the speedMode
 * command.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M16SpeedModeFeatureImpl(device: Device, cmd: Cmd) : SpeedModeFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.speedMode) return
        val mode = frame.content?.first() ?: return
        // Only 1 means started; 2 or any other value reads as false.
        speedMode.emit(mode.toInt() == 1)
    }

    override suspend fun speedMode(isStart: Boolean) {
        device.send(cmd.speedMode, byteArrayOf((if (isStart) 1 else 2).toByte()))
    }

    override suspend fun query() {
        // The reply comes back as a speedMode frame, which is handled above.
        device.send(cmd.queryCmd, byteArrayOf(cmd.speedMode))
    }
}
