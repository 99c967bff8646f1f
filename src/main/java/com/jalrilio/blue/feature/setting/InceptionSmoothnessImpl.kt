/*
 * Tracks the inception smoothness reported by the device. For frames carrying cmd.inceptionSmooth,
 * the first content element is converted to Int, bounded by the 0..100 range and emitted. The
 * setter is left to subclasses.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class InceptionSmoothnessImpl(
    device: Device,
    cmd: Cmd,
) : ControlFeature(device, cmd),
    InceptionSmoothnessFeature {

    override val inceptionSmoothness by lazy {
        MutableStateFlow(0)
    }

    override val inceptionSmoothnessRange = 0..100

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.inceptionSmooth) {
            return
        }
        // Null content skips the update. Only the first element is read and any later ones are
        // ignored.
        frame.content?.first()?.toInt()?.let {
            // The value passes through clamp with the range ends 0 and 100 before it reaches the
            // flow.
            inceptionSmoothness.emit(clamp(it, inceptionSmoothnessRange.first, inceptionSmoothnessRange.last))
        }
    }
}
