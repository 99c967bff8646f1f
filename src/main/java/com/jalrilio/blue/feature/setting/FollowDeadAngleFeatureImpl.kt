/*
 * Tracks the dead-angle setting from device frames: only frames carrying cmd.deadAngle are decoded
 * into an AxisByte bounded by followDeadAngleRange, then published through the lazily created
 * state flow.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class FollowDeadAngleFeatureImpl(
    device: Device, cmd: Cmd
) : ControlFeature(device, cmd), FollowDeadAngleFeature {

    override val followDeadAngleRange: IntRange = 0..100

    /**
     * Holds a default AxisByte until the first matching frame is decoded.
     */
    override val followDeadAngle: MutableStateFlow<AxisByte> by lazy {
        MutableStateFlow(AxisByte())
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.deadAngle) {
            return
        }
        // Failures while decoding or emitting are swallowed here, leaving the last published value
        // unchanged.
        runCatching {
            frame.content?.toAxisByte(followDeadAngleRange.first, followDeadAngleRange.last)
                ?.let {
                    followDeadAngle.emit(it)
                }
        }
    }

    override suspend fun followDeadAngle(value: AxisByte) {
    }

}
