/*
 * Tracking control that talks to the device through the tracking, trackingSpeed and
 * trackingPosition commands. Requests go out through device.send, and replies come back through
 * onFrameAvailable. That method decodes the first content byte and emits it into the inherited
 * trackState and trackSpeed. controlTrack only reads trackState, so the stored state changes when
 * a tracking frame arrives.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1V2019TrackFeatureImpl(
    device: Device,
    cmd: Cmd
) : TrackFeatureImpl(device, cmd) {
    override suspend fun controlTrack(isStart: Boolean) {
        // The same CONTROL byte is sent for both start and stop, so the request is skipped when
        // trackState already matches it.
        if (isStart && trackState.value == FunctionState.START ||
            !isStart && trackState.value == FunctionState.END
        ) return
        device.send(cmd.tracking, byteArrayOf(FunctionState.CONTROL.value))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.tracking -> {
                // Bytes that match no FunctionState are dropped and leave trackState unchanged.
                frame.content?.first()?.let { state ->
                    FunctionState.values().find { it.value == state }?.let { functionState ->
                        trackState.emit(functionState)
                    }
                }
            }

            cmd.trackingSpeed -> {
                frame.content?.first()?.let { s ->
                    trackSpeed.emit(s.clamp(0, 100))
                }
            }
        }
    }

    override suspend fun querySpeed() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.trackingSpeed))
    }

    override suspend fun trackSpeed(speed: Int) {
        device.send(
            cmd.trackingSpeed,
            byteArrayOf(speed.clamp(speedRange.first, speedRange.last).toByte())
        )
    }

    override suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int) {
        // Scale to the signed 16-bit range; both axes are inverted unless rotate is 3
        val (absX, absY) = if (rotate == 3) {
            // Example: x = 0.5 gives 0.5 × 32767 = 16383.5, which truncates to 16383, then becomes
            // -16383 unless rotate is 3.
            Pair((x * 0x7fff).toInt(), (y * 0x7fff).toInt())
        } else {
            Pair(-(x * 0x7fff).toInt(), -(y * 0x7fff).toInt())
        }
        val position = cmd.trackingPosition
        // The payload is Y's two bytes followed by X's two bytes, in the order getBytes produces.
        device.send(
            position,
            ((absY * 1.0).toInt().toShort().getBytes() + (absX * 1.0).toInt().toShort().getBytes())
        )
    }
}
