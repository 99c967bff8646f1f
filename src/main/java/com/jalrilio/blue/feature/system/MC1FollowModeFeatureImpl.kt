/*
 * Turns incoming follow-mode frames into FollowMode values: frames for other commands are ignored,
 * and a value is emitted only when the content converts to a non-null switch.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisBoolean
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * MC1的跟随模式
 */
open class MC1FollowModeFeatureImpl(
    device: Device,
    cmd: Cmd
) : FollowModeFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {

        if (frame.cmd != cmd.followMode) return

        val switch = frame.content?.toAxisBoolean()

        if (switch != null) {
            followMode.emit(FollowMode.from(switch))
        }
    }
}
