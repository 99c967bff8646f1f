/*
 * Tracks the inception speed reported by the device. Frames whose command equals
 * cmd.inceptionSpeed have their first content element converted to Int, clamped to 0..100 and
 * emitted. All other frames are ignored.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class InceptionSpeedImpl(
    device: Device,
    cmd: Cmd,
) : ControlFeature(device, cmd),
    InceptionSpeedFeature {

    override val inceptionSpeed by lazy {
        MutableStateFlow(0)
    }

    override val inceptionSpeedRange = 0..100

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.inceptionSpeed) {
            return
        }
        // Null content leaves the flow unchanged, and only the first element is read.
        frame.content?.first()?.toInt()?.let {
            inceptionSpeed.emit(clamp(it, inceptionSpeedRange.first, inceptionSpeedRange.last))
        }
    }
}
