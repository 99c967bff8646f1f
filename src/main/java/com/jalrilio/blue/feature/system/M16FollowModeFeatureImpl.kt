/*
 * Translates follow-mode settings for this model to and from one-byte payloads. Incoming
 * followMode frames are decoded and emitted on the followMode flow, and followMode(mode) sends the
 * encoded byte, so the two mapping extensions below must stay mirror images.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M16FollowModeFeatureImpl(device: Device, cmd: Cmd) : FollowModeFeatureImpl(device, cmd) {

    /**
     * ALL_LOCK is decoded and encoded below but is not offered as a selectable option here.
     */
    override val followModeOptions: List<FollowMode> =
        listOf(FollowMode.PAN, FollowMode.PAN_AND_TILT, FollowMode.FPV)

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.followMode) return
        // Null content drops the frame; only the first byte is read.
        val mode = frame.content?.first() ?: return
        followMode.emit(mode.toFollowMode())
    }

    override suspend fun followMode(mode: FollowMode) {
        device.send(cmd.followMode, byteArrayOf(mode.byte()))
    }

    /**
     * Codes 1 to 4 map to modes; any other byte, such as 0, becomes UNKNOWN.
     */
    override fun Byte.toFollowMode(): FollowMode {
        return when (this) {
            1.toByte() -> FollowMode.PAN
            2.toByte() -> FollowMode.PAN_AND_TILT
            3.toByte() -> FollowMode.FPV
            4.toByte() -> FollowMode.ALL_LOCK
            else -> FollowMode.UNKNOWN
        }
    }

    /**
     * Modes without a code, such as UNKNOWN, are sent as 0.
     */
    override fun FollowMode.byte(): Byte {
        return when (this) {
            FollowMode.PAN -> 1.toByte()
            FollowMode.PAN_AND_TILT -> 2.toByte()
            FollowMode.FPV -> 3.toByte()
            FollowMode.ALL_LOCK -> 4.toByte()
            else -> 0.toByte()
        }
    }
}
