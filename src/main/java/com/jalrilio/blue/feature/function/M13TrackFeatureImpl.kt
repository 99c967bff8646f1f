/*
 * Tracks the M13 tracking state from device frames, where byte 2 means START and byte 3 means END
 * and any other byte is ignored. Start and stop share one CONTROL toggle command, which is sent
 * only when the requested state differs from the current one. Target positions in -1..1 are scaled
 * to the Short range, with the sign chosen by the rotation.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * Track feature based on the M13 protocol.
 */
class M13TrackFeatureImpl(device: Device, cmd: Cmd) : TrackFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.tracking) return
        frame.content?.first()?.let { state->
            when (state) {
                2.toByte() ->  trackState.emit(FunctionState.START)
                3.toByte() -> trackState.emit(FunctionState.END)
            }
        }
    }

    override suspend fun controlTrack(isStartTrack: Boolean) {
        // For example, asking to start while trackState is already START sends nothing, because a
        // second toggle would stop tracking.
        if (
            (isStartTrack && trackState.value == FunctionState.START) ||
            (!isStartTrack && trackState.value == FunctionState.END)) return
        device.send(cmd.tracking, byteArrayOf(FunctionState.CONTROL.value))
    }

    override suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int) {
        val posX: Int
        val posY: Int
        // With rotate 3, x = 0.5 becomes 16383. With any other rotate value, both axes are
        // negated, giving -16383.
        when (rotate) {
            3 -> {
                posX = (x * Short.MAX_VALUE).toInt()
                posY = (y * Short.MAX_VALUE).toInt()
            }
            else -> {
                posX = -(x * Short.MAX_VALUE).toInt()
                posY = -(y * Short.MAX_VALUE).toInt()
            }
        }
        // The payload puts Y before X, each as a two-byte short.
        device.send(cmd.trackingPosition, posY.toShort().bytes + posX.toShort().bytes)
    }
}
