/*
 * Handles the four-mode follow setting of the gimbal handle. followModeOptions lists the modes
 * offered, followMode encodes one as a byte and sets it on the handle module, and query requests
 * it there. Follow-mode frames are decoded back and emitted on followMode, with byte() and
 * toFollowMode() mirroring each other for codes 1 to 4.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M21FollowModeFeatureImpl(device: Device, cmd: Cmd) : FollowModeFeatureImpl(device, cmd) {


    override val followModeOptions: List<FollowMode> =
        listOf(
            FollowMode.PAN,
            FollowMode.PAN_AND_TILT,
            FollowMode.FPV,
            FollowMode.ALL_LOCK
        )

    override suspend fun query() {
        query(cmd.followMode, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun followMode(mode: FollowMode) {
        set(cmd.followMode, byteArrayOf(mode.byte()), target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override fun FollowMode.byte(): Byte {
        // Modes outside the four options encode as 0, which toFollowMode reads back as UNKNOWN.
        return when (this) {
            FollowMode.PAN -> 1
            FollowMode.PAN_AND_TILT -> 2
            FollowMode.FPV -> 3
            FollowMode.ALL_LOCK -> 4
            else -> 0
        }
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.followMode) return
        val value = frame.content?.first() ?: return
        followMode.emit(value.toFollowMode())
    }

    override fun Byte.toFollowMode(): FollowMode {
        // Any code outside 1..4 decodes to UNKNOWN, and that value is still emitted.
        return when (this) {
            1.toByte() -> FollowMode.PAN
            2.toByte() -> FollowMode.PAN_AND_TILT
            3.toByte() -> FollowMode.FPV
            4.toByte() -> FollowMode.ALL_LOCK
            else -> FollowMode.UNKNOWN
        }
    }
}
