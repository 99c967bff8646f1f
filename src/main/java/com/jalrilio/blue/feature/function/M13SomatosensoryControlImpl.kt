/*
 * Turns incoming M13 somatosensory frames into the enable, smoothness and control-state flows, and
 * sends the matching set and query commands to the device. Outgoing calls do not update these
 * flows themselves; the device's reply or report comes back through onFrameAvailable and is
 * emitted there. setSomatosensoryEnable relies on this by querying right after it sends. The
 * control state works as a toggle, so a CONTROL byte is sent only when the recorded state differs
 * from the one asked for.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.toAxisBoolean
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.delay

/**
 * Somatosensory control based on the M13 protocol.
 */
open class M13SomatosensoryControlImpl(device: Device, cmd: Cmd) : SomatosensoryControlImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.somatosensoryEnable -> {
                // The whole payload is decoded as an AxisBoolean, and nothing is emitted when
                // content is null.
                frame.content?.toAxisBoolean()?.let { somatosensoryEnable.emit(it) }
            }
            cmd.somatosensorySmoothness -> {
                // The first byte is signed, so a raw byte above 127 reaches clamp(0, 100) as a
                // negative Int (for example, -56).
                frame.content?.first()?.toInt()?.clamp(0, 100)?.let {
                    somatosensorySmoothOfInt.emit(it)
                }
            }
            cmd.somatosensoryCmd -> {
                // The state byte is matched against FunctionState values, and a byte matching none
                // of them is dropped without emitting.
                frame.content?.first()?.let { state->
                    FunctionState.values().firstOrNull { it.value == state }?.let { somatosensoryControl.emit(it) }
                }
            }
        }
    }

    // The device only toggles, so a CONTROL command is sent whenever the state differs.
    override suspend fun somatosensoryControl(control: FunctionState) {
        if (somatosensoryControl.value == control) return
        device.send(cmd.somatosensoryCmd, byteArrayOf(FunctionState.CONTROL.value))
    }

    override suspend fun setSomatosensoryEnable(enable: AxisBoolean) {
        device.send(cmd.somatosensoryEnable, enable.bytes)
        // The short pause gives the device time to apply the change, so the following query
        // reports the new enable state back through onFrameAvailable.
        delay(50)
        queryEnable()
    }

    override suspend fun setSomatosensorySmooth(smooth: Int) {
        // The value is clamped before being narrowed to a byte, so 150 is sent as 100.
        device.send(cmd.somatosensorySmoothness, byteArrayOf(smooth.clamp(0, 100).toByte()))
    }

    override suspend fun setSomatosensoryEuler(euler: AxisShort) {
        device.send(cmd.somatosensoryEuler, euler.bytes)
    }

    override suspend fun queryControlState() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.somatosensoryCmd))
    }

    override suspend fun queryEnable() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.somatosensoryEnable))
    }

    override suspend fun querySmooth() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.somatosensorySmoothness))
    }

    /**
     * The control state is not part of this batch and is only requested through queryControlState.
     */
    override suspend fun queryAll() {
        device.send(cmd.queryCmd, byteArrayOf(
            cmd.somatosensoryEnable,
            cmd.somatosensorySmoothness
        ))
    }
}
