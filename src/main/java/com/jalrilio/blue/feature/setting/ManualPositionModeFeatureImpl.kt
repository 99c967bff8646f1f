/*
 * Keeps the manual-position mode and start state in lazily created state flows. Only the mode is
 * updated from device data, and only from frames whose command equals manualPosEnable.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisBoolean
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ManualPositionModeFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), ManualPositionModeFeature {

    override val manualPositionMode by lazy { MutableStateFlow(AxisBoolean()) }
    override val manualPositionState by lazy { MutableStateFlow(false) }

    /**
     * Both setters return Unit and do nothing here; as open overrides, subclasses can replace
     * them.
     */
    override suspend fun manualPositionMode(mode: AxisBoolean) = Unit
    override suspend fun manualPositionState(isStart: Boolean) = Unit

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.manualPosEnable) return
        // Errors from decoding or emitting are caught and dropped, and null content exits early,
        // so the flow keeps its last value.
        runCatching {
            val mode = frame.content?.toAxisBoolean() ?: return@runCatching
            manualPositionMode.emit(mode)
        }
    }
}
