/*
 * Reads and writes the follow smoothness level. The parameter frame requested by query() holds it
 * at content index 16, which is emitted as an Int. A write sends one byte, clamped into
 * followSmoothnessRange, with cmd.followSmoothness.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC0FollowSmoothnessFeatureImpl(device: Device, cmd: Cmd) :
    FollowSmoothnessFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) return
        frame.content?.apply {
            // Index 16 needs at least 17 bytes.
            if (size < 17) return
            // toInt() keeps the sign, so a raw 0xFF reads as -1.
            val flag = get(16).toInt()
            followSmoothnessOfInt.emit(flag)
        }
    }

    override suspend fun followSmoothness(value: Int) {
        device.send(
            cmd.followSmoothness,
            byteArrayOf(
                value.clamp(
                    followSmoothnessRange.first,
                    followSmoothnessRange.last
                ).toByte()
            )
        )
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }

}
