/*
 * Keeps the joystick speed setting in step with the device: joystickSpeed sends the mode byte,
 * waits, then queries, and only the reply handled in onFrameAvailable updates the joystickSpeed
 * flow.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

internal class M16JoystickSpeedFeatureImpl(
    device: Device,
    cmd: Cmd
) : JoystickSpeedFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.joystickSpeed) return
        frame.content?.let {
            val index = it.first().toInt()
            val mode = JoystickSpeedMode.from(index)
            joystickSpeed.emit(mode)
        }
    }

    override suspend fun joystickSpeed(mode: JoystickSpeedMode) {
        device.send(cmd.joystickSpeed, byteArrayOf(mode.byte))
        // 延时一帧
        delay(16)
        query()
    }

    override suspend fun query() {
        // The query sends the generic query command with the joystickSpeed command byte as its
        // payload.
        device.send(cmd.queryCmd, byteArrayOf(cmd.joystickSpeed))
    }


}
