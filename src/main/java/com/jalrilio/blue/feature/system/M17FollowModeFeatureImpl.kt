/*
 * Handles the device's two-state follow mode. query requests it through the query command, frames
 * carrying the follow-mode command are decoded and emitted on followMode, and followMode(mode)
 * writes the matching byte.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M17FollowModeFeatureImpl(device: Device, cmd: Cmd) : FollowModeFeatureImpl(device, cmd) {


    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.followMode) {
            val value = frame.content?.first() ?: return
            // Only 0x01 means ALL_FOLLOW; 0x02 or any other byte reads as ALL_LOCK.
            val mode = if (value == 0x01.toByte()) FollowMode.ALL_FOLLOW else FollowMode.ALL_LOCK

            followMode.emit(mode)
        }
    }

    override suspend fun query() {
        cmd(cmd.queryCmd, byteArrayOf(cmd.followMode))
    }

    override suspend fun followMode(mode: FollowMode) {
        set(
            cmd.followMode, byteArrayOf(
                if (mode == FollowMode.ALL_FOLLOW) {
                    0x01
                } else {
                    0x02
                }
            )
        )

    }


}
