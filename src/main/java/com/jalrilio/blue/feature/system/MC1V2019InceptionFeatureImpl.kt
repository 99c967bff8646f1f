/*
 * Mirrors the MC1 inception mode: inceptionMode frames are decoded by their first byte into a
 * FunctionState and emitted, and only CONTROL, START and END are sent back.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * MC1的手势感应
 */
open class MC1V2019InceptionFeatureImpl(
    device: Device,
    cmd: Cmd
) : InceptionFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {

        if (frame.cmd != cmd.inceptionMode) return

        val state = FunctionState.values().find { it.value == frame.content?.first() }

        if (state != null) {
            inceptionMode.emit(state)
        }
    }

    override suspend fun inceptionMode(function: FunctionState) {
        // Any other state is dropped without sending, and the caller gets no signal that it was
        // ignored.
        when (function) {
            FunctionState.CONTROL,
            FunctionState.START,
            FunctionState.END,
            -> device.send(cmd.inceptionMode, byteArrayOf(function.value))

            else -> return
        }
    }
}
