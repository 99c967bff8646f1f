/*
 * Mirrors the device's Euler angles. query requests them, and onFrameAvailable decodes eulerAngle
 * frames into AxisShort, passing them through normalizationShortTo360 before publishing.
 * setTargetEuler converts the other way with normalization360ToShort before sending on
 * targetEuler.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

open class EulerFeatureImpl constructor(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd),
    EulerFeature {

    override val euler: MutableStateFlow<AxisShort> by lazy {
        MutableStateFlow(AxisShort())
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.eulerAngle) {
            return
        }

        // If the content is null or toAxisShort yields null, nothing is emitted and the last angle
        // stays.
        frame.content?.toAxisShort()?.let {
            euler.emit(it.normalizationShortTo360())
        }
    }

    override suspend fun query() {
        // The payload is the eulerAngle command byte, naming the value to report.
        device.send(cmd.queryCmd, byteArrayOf(cmd.eulerAngle))
    }

    override suspend fun setTargetEuler(euler: AxisShort) {
        // The parameter shadows the euler flow, so this sends the argument, not the current state.
        device.send(cmd.targetEuler, euler.normalization360ToShort().bytes)
    }
}
