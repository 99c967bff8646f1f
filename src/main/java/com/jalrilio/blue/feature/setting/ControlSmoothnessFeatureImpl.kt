/*
 * Updates the smoothness state from device frames tagged cmd.controlSmoothness, decoding the
 * payload into an AxisByte within controlSmoothnessOptions; the setter is left to subclasses.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ControlSmoothnessFeatureImpl(
    device: Device, cmd: Cmd
) : ControlFeature(device, cmd), ControlSmoothnessFeature {

    override val controlSmoothnessOptions: IntRange = 0..100

    override val controlSmoothness: MutableStateFlow<AxisByte> by lazy {
        MutableStateFlow(AxisByte())
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.controlSmoothness) return
        // runCatching discards any exception from decoding or emitting, so a malformed payload
        // leaves the previous value in place and reaches no caller.
        runCatching {
            frame.content?.toAxisByte(controlSmoothnessOptions.first, controlSmoothnessOptions.last)
                ?.let {
                    controlSmoothness.emit(it)
                }
        }
    }

}
