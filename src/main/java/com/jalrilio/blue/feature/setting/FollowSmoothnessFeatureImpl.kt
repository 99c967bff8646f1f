/*
 * Holds the follow smoothness state in lazily created flows that start at AxisByte() and 0, and
 * updates the AxisByte flow from device frames. Subclasses supply the rest of the ControlFeature
 * behaviour.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class FollowSmoothnessFeatureImpl(
    device: Device,
    cmd: Cmd,
) : ControlFeature(device, cmd), FollowSmoothnessFeature {

    override val followSmoothness by lazy {
        MutableStateFlow(AxisByte())
    }

    override val followSmoothnessOfInt by lazy {
        MutableStateFlow(0)
    }

    /**
     * Its first and last values, 0 and 100, are the bounds passed to toAxisByte when a frame is
     * decoded.
     */
    override val followSmoothnessRange = 0..100

    override suspend fun followSmoothness(value: Int) {

    }

    override suspend fun followSmoothness(value: AxisByte) {
    }

    /**
     * Frames with any other command return at once, so several features can see the same frame
     * stream.
     */
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.followSmoothness) {
            return
        }
        // runCatching catches any exception from decoding or emitting, so a bad payload leaves the
        // previous value in place. Null content skips the emit.
        runCatching {
            frame.content?.toAxisByte(followSmoothnessRange.first, followSmoothnessRange.last)
                ?.let {
                    followSmoothness.emit(it)
                }
        }
    }
}
