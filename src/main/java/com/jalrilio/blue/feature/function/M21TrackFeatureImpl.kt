/*
 * Handles subject tracking on the gimbal handle module: incoming tracking frames set trackState,
 * controlTrack asks for start or stop only when trackState differs, and trackTargetLocation sends
 * the target point.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.cmd.Cmd

class M21TrackFeatureImpl(device: Device, cmd: Cmd) : TrackFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == this.cmd.tracking) {
            frame.content?.let {
                // Byte 1 means tracking started; any other first byte is treated as ended.
                val isStart = it.first() == 1.toByte()
                trackState.emit(if (isStart) FunctionState.START else FunctionState.END)
            }
        }
    }

    override suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int) {
        // Scale to the signed 16-bit range; rotation 3 mirrors both axes
        val (xf, yf) = if (rotate == 3) {
            -(x * Short.MAX_VALUE).toInt() to -(y * Short.MAX_VALUE).toInt()
        } else {
            (x * Short.MAX_VALUE).toInt() to (y * Short.MAX_VALUE).toInt()
        }
        // The payload is y then x, each as a Short; for x = 0.5 the scaled value is 16383, and
        // with rotate 3 it becomes -16383.
        val sendBytes = yf.toShort().bytes + xf.toShort().bytes
        notify(cmd.trackingPosition, sendBytes, GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun controlTrack(isStart: Boolean) {
        // trackState changes only when the device's reply frame arrives, so a repeated request
        // made before that reply is sent again.
        if ((isStart && trackState.value != FunctionState.START) ||
            (!isStart && trackState.value != FunctionState.END)
        ) {
            set(
                cmd.tracking,
                byteArrayOf(if (isStart) 1 else 2),
                GcpFrame.Module.GIMBAL_HANDLE
            )
        }
    }
}
