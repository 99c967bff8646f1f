/*
 * Controls the M16 tracking function. controlTrack sends a start or stop byte, and
 * trackTargetLocation sends a scaled target point. onFrameAvailable reports the device's tracking
 * replies on trackState and ignores frames on any other command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.cmd.Cmd

class M16TrackFeatureImpl(
    device: Device,
    cmd: Cmd
) : TrackFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.tracking -> {
                // Null content is skipped, and bytes other than 0x01 and 0x02 emit nothing.
                frame.content?.first()?.apply {
                    when (this) {
                        0x01.toByte() -> trackState.emit(FunctionState.START)//跟随开始，返回的指令
                        0x02.toByte() -> trackState.emit(FunctionState.END)//跟随结束，返回的指令
                    }
                }
            }

            else -> {}
        }
    }

    override suspend fun controlTrack(isStart: Boolean) {
        // These are the same codes that onFrameAvailable maps back to START and END.
        val payload = if (isStart) 0x01.toByte() else 0x02.toByte()
        device.send(cmd.tracking, byteArrayOf(payload))
    }

    override suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int) {
        // Coordinates are scaled by Short.MAX_VALUE (32767). For example, x = 0.5 gives 16383.5,
        // which toInt truncates to 16383. When rotate is 3, both values are negated. Every other
        // rotate value leaves them as they are.
        val (xx, yy) = if (rotate == 3) {
            -(Short.MAX_VALUE * x).toInt() to -(Short.MAX_VALUE * y).toInt()
        } else {
            (Short.MAX_VALUE * x).toInt() to (Short.MAX_VALUE * y).toInt()
        }
        // The payload is y first and then x, each encoded as Short bytes. toShort keeps only the
        // low 16 bits, so x or y outside -1..1 wraps around.
        device.send(
            cmd.trackingPosition,
            byteArrayOf(
                *(yy.toDouble() * 1).toInt().toShort().bytes,
                *(xx.toDouble() * 1).toInt().toShort().bytes
            )
        )
    }
}
