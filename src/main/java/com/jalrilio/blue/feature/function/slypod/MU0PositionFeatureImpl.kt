/*
 * Tracks and sets a slider position on the device as a fraction from 0 to 1. Incoming frames
 * carrying the position command are split into sub-frames, and the last state is published through
 * a state flow. `query` asks the device to report, and `setPosition` writes a new target; both
 * scale the fraction by `maxPosition`, so one raw unit equals 1/10000.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.McpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.toShort
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

open class MU0PositionFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), SlypodPositionFeature {

    /**
     * Starts as UNKNOWN at 0 until the first matching frame arrives.
     */
    override val position by lazy {
        MutableStateFlow<Pair<PositionChannel, Float>>(PositionChannel.UNKNOWN to 0f)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.telescopicPosition) return
        frame.content?.apply {
            // Payloads shorter than 6 bytes are dropped without emitting.
            if (size < 6) return
            val subFrames = arrayListOf<McpFrame>()
            McpCodec.decodePackage(this, subFrames)

            var channel = PositionChannel.UNKNOWN
            var position = 0f

            for (subFrame in subFrames) {
                // Sub-frame 1 tells whether the report answers a query or follows a change, and
                // sub-frame 2 holds the raw position; any other sub-frame id is ignored.
                when (subFrame.intCmd) {
                    1 -> subFrame.content?.apply {
                        channel =
                            if (first().toInt() == 1) PositionChannel.QUERY else PositionChannel.MODIFY
                    }

                    2 -> subFrame.content?.apply {
                        // For example, raw 5000 gives 0.5, and raw 12000 is limited to 10000,
                        // which gives 1.0.
                        position = toShort().toInt().clamp(0, maxPosition) / 10000f
                    }
                }
            }

            // Emits even if neither sub-frame was present, which publishes UNKNOWN at 0.
            this@MU0PositionFeatureImpl.position.emit(channel to position)
        }
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.telescopicPosition))
    }

    override suspend fun setPosition(value: Float) {
        // For example, 0.25 gives 2500 as a short, and 1.7 is limited to 10000.
        val position = (value * 10000).toInt().clamp(0, maxPosition).toShort().bytes
        device.send(cmd.telescopicPosition, position)
    }

    companion object {
        const val maxPosition = 10000
    }
}
