/*
 * Reads and sets the horizontal offset on the horizontalOffset command within -4..4. Incoming
 * frames take their first byte as a signed value, clamp it and emit it on horizontalOffset.
 * Outgoing offsets are clamped and sent as a single byte, and query requests the current value.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4HorizontalOffsetFeatureImpl(
    device: Device,
    cmd: Cmd
) : HorizontalOffsetFeatureImpl(device, cmd) {

    override val horizontalOffsetRange: List<Int> = (-4..4).toList()

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.horizontalOffset) {
            return
        }
        val content = frame.content ?: return
        // Missing content or an empty content array drops the frame, and the signed byte 0xFC
        // reads as -4.
        val intValue = content.firstOrNull()?.toInt() ?: return
        horizontalOffset.emit(
            clamp(
                intValue,
                horizontalOffsetRange.first(),
                horizontalOffsetRange.last()
            )
        )
    }

    override suspend fun query() {
        query(cmd.horizontalOffset)
    }

    /**
     * Example: an offset of -7 clamps to -4 and is sent as the single byte 0xFC; 9 clamps to 4.
     */
    override suspend fun horizontalOffset(offset: Int) {
        set(
            cmd.horizontalOffset,
            byteArrayOf(
                clamp(
                    offset,
                    horizontalOffsetRange.first(),
                    horizontalOffsetRange.last()
                ).toByte(),
            )
        )
    }
}
