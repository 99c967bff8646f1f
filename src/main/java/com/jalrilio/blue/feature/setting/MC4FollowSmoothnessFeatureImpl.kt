/*
 * Converts follow smoothness between the range 1..5 and the device byte on the followSmoothness
 * command. Incoming values get one added and are clamped before being emitted. Outgoing values are
 * clamped and then have one subtracted, and query requests the current value.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4FollowSmoothnessFeatureImpl(
    device: Device,
    cmd: Cmd
) : FollowSmoothnessFeatureImpl(device, cmd) {

    override val followSmoothnessRange: IntRange = 1..5

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.followSmoothness) {
            return
        }

        // runCatching swallows the exception from first() on empty content, so that frame emits
        // nothing.
        runCatching {
            val content = frame.content ?: return@runCatching
            // The device reports the level zero-based
            val followSmoothness = content.first().toInt()
            // The byte is signed, so 0xFF reads as -1, becomes 0 and clamps to 1.
            followSmoothnessOfInt.emit(
                clamp(
                    followSmoothness + 1,
                    followSmoothnessRange.first,
                    followSmoothnessRange.last
                )
            )
        }
    }

    override suspend fun query() {
        query(cmd.followSmoothness)
    }

    override suspend fun followSmoothness(value: Int) {
        // Example: 7 clamps to 5 and is sent as byte 4.
        val smoothness = clamp(value, followSmoothnessRange.first, followSmoothnessRange.last)
        set(cmd.followSmoothness, byteArrayOf((smoothness - 1).toByte()))
    }
}
