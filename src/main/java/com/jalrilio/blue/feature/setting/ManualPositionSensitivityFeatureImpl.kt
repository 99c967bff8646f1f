/*
 * Holds manual-position sensitivity in a lazily created state flow. It is fed by frames whose
 * command equals manualPosSensitivity, and their content is decoded into an AxisByte.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisByte
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ManualPositionSensitivityFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    ManualPositionSensitivityFeature {
    override val manualPositionSensitivity by lazy { MutableStateFlow(AxisByte()) }

    /**
     * This range is inclusive, from 0 to 100; its first and last values become the bounds given to
     * toAxisByte.
     */
    override val manualPositionSensitivityRange = IntRange(0, 100)

    override suspend fun manualPositionSensitivity(value: AxisByte) = Unit

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.manualPosSensitivity) return
        // Errors are swallowed, and null content ends the block, so a bad frame leaves the current
        // value unchanged.
        runCatching {
            val ab = frame.content?.toAxisByte(
                manualPositionSensitivityRange.first,
                manualPositionSensitivityRange.last
            ) ?: return@runCatching
            manualPositionSensitivity.emit(ab)
        }
    }
}
