/*
 * Runs a balance check by sending one command and then follows the reply frames. State frames
 * update balanceCheckState, and result frames are decoded into balanceCheckResult. Both flows
 * start at NONE defaults and change only when a matching frame arrives.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toBalanceCheckResult
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

class BalanceCheckFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    BalanceCheckFeature {

    override val balanceCheckState: MutableStateFlow<FunctionState> by lazy { MutableStateFlow(FunctionState.NONE) }
    override val balanceCheckResult: MutableStateFlow<BalanceCheckResult> by lazy { MutableStateFlow(BalanceCheckResult()) }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.balanceCheck -> {
                val byte = frame.content?.first() ?: return
                // Only the first content byte carries the state, and a byte matching no
                // FunctionState value is ignored, which leaves the last state in place.
                val state = FunctionState.entries.find { it.value == byte } ?: return
                balanceCheckState.emit(state)
            }

            cmd.balanceCheckResult -> {
                // Content that fails to decode is dropped without emitting.
                val result = frame.content?.toBalanceCheckResult() ?: return
                balanceCheckResult.emit(result)
            }
        }
    }

    override suspend fun balanceCheck() {
        // The payload is the single mode-control byte.
        device.send(cmd.balanceCheck, byteArrayOf(cmd.balanceCheckCmd.modeControl))
    }

}
