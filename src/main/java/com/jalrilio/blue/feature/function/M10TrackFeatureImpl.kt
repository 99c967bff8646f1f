/*
 * Handles tracking for this device model. Incoming sysState frames update the shared trackState
 * flow. controlTrack reads that flow to skip redundant requests before sending the tracking-mode
 * byte. trackTargetLocation sends a scaled target position.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.cmd.Cmd

class M10TrackFeatureImpl(
    device: Device,
    cmd: Cmd
): TrackFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.sysState -> {
                // Null content is ignored. Non-null content needs at least one byte, since first()
                // is used.
                frame.content?.run {
                    val isTrack =
                        first() == cmd.systemStateCmd.track
                    trackState.emit(if (isTrack) FunctionState.START else FunctionState.END)
                }
            }

            else -> {}
        }
    }

    override suspend fun controlTrack(isStart: Boolean) {
        // Nothing is sent when the request matches the state the device last reported. Otherwise
        // the same trackingMode byte is sent for both start and stop.
        if ((trackState.value == FunctionState.START && isStart)
            || (trackState.value == FunctionState.END && !isStart)
        ) return
        device.send(
            cmd = cmd.global, content = byteArrayOf(
                cmd.globalCmd.trackingMode
            )
        )
    }

    override suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int) {
        // Scale the coordinates to the signed 16-bit range; rotation 3 negates both axes
        val newX: Int
        val newY: Int
        if (rotate == 3) {
            newX = -(x * 0x7FFF).toInt()
            newY = -(y * 0x7FFF).toInt()
        } else {
            // For example, x = 0.5 gives 16383. Inputs in -1..1 stay within Short range before
            // toShort.
            newX = (x * 0x7FFF).toInt()
            newY = (y * 0x7FFF).toInt()
        }
        // The Y bytes come first, followed by the X bytes.
        device.send(
            cmd.trackingPosition,
            (newY * 1.0).toInt().toShort().getBytes() + (newX * 1.0).toInt().toShort().getBytes()
        )
    }
}
