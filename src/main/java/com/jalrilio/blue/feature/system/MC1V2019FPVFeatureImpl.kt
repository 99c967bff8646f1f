/*
 * Mirrors the MC1 FPV mode: fpvMode frames are matched to a FunctionState and emitted, while
 * fpvMode() and query() send commands to the device.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * MC1的FPV模式
 */
open class MC1V2019FPVFeatureImpl(
    device: Device,
    cmd: Cmd
) : FPVFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {

        if (frame.cmd != cmd.fpvMode) return

        // Compares the first content byte with each FunctionState value; null content or an
        // unmatched byte gives null, so nothing is emitted.
        val state = FunctionState.values().find { it.value == frame.content?.first() }

        if (state != null) {
            fpvMode.emit(state)
        }
    }

    override suspend fun fpvMode(function: FunctionState) {
        // Only these three states are sent; any other state returns quietly without reaching the
        // device.
        when (function) {
            FunctionState.CONTROL,
            FunctionState.START,
            FunctionState.END,
            -> device.send(cmd.fpvMode, byteArrayOf(function.value))

            else -> return
        }
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.fpvMode))
    }
}
