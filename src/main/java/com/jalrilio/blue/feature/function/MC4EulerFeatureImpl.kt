/*
 * Reads Euler angles for this model. The query sends timeLapseEuler, and the matching reply is
 * decoded to an AxisShort, normalized to 360 and emitted on euler.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4EulerFeatureImpl(
    device: Device,
    cmd: Cmd
) : EulerFeatureImpl(device, cmd) {


    override suspend fun query() {
        query(cmd.timeLapseEuler)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            // Null content emits nothing, and frames for other commands are ignored.
            cmd.timeLapseEuler -> frame.content
                ?.toAxisShort()
                ?.normalizationShortTo360()
                ?.let { euler.emit(it) }
            else -> {}
        }
    }

    /**
     * Sends nothing, so a target angle cannot be set on this model.
     */
    override suspend fun setTargetEuler(euler: AxisShort) {
        // No-op for this model.
    }


}
