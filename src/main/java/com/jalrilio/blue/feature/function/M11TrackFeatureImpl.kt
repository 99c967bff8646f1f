/*
 * Handles gimbal tracking for this model. Frames on the tracking command update trackState to
 * START or END. controlTrack sends the control byte and then the target state, but it does not
 * change trackState; the state changes only when the device reports it in a frame.
 * trackTargetLocation scales normalized coordinates to short values and sends them on the tracking
 * position command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.cmd.Cmd

class M11TrackFeatureImpl(device: Device, cmd: Cmd) : TrackFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.tracking) {
            return
        }
        frame.content?.let {
            // Only the first content byte is read: 0x02 means started, 0x03 means ended, and any
            // other value leaves trackState unchanged.
            when (it.first()) {
                0x02.toByte()  -> trackState.emit(FunctionState.START)
                0x03.toByte()  -> trackState.emit(FunctionState.END)
                else      -> { }
            }
        }
    }

    override suspend fun controlTrack(isStart: Boolean) {
        if (isStart) {
            // The request is skipped when trackState already matches it, so starting twice sends
            // nothing until a frame reports END.
            if (trackState.value == FunctionState.START) {
                return
            }
        } else {
            if (trackState.value == FunctionState.END) {
                return
            }
        }
        // Two frames go out in order: first the CONTROL value, then the START or END value.
        device.send(cmd.tracking, byteArrayOf(FunctionState.CONTROL.value))
        val state = if (isStart) {
            FunctionState.START
        } else {
            FunctionState.END
        }
        device.send(cmd.tracking, byteArrayOf(state.value))
    }

    override suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int) {
        val tiltValue: Int
        val panValue: Int

        // Scale to the signed 16-bit range; rotation 3 mirrors both axes
        // For example, x = 0.5 gives tilt 16383, or -16383 when rotate is 3.
        if (rotate == 3) {
            tiltValue = -(Short.MAX_VALUE * x).toInt()
            panValue = -(Short.MAX_VALUE * y).toInt()
        } else {
            tiltValue = (Short.MAX_VALUE * x).toInt()
            panValue = (Short.MAX_VALUE * y).toInt()
        }

        // Pan comes from y and tilt from x, so the payload holds the y-derived bytes before the
        // x-derived ones.
        device.send(cmd.trackingPosition,
            getBytes(panValue.toShort()) + getBytes(tiltValue.toShort()))
    }


}
