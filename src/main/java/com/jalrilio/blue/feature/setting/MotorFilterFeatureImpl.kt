/*
 * Supplies a lazily created motor filter state flow that starts with a default AxisByte, and a
 * fixed inclusive range of 0 to 100. The setter stays abstract for subclasses.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class MotorFilterFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), MotorFilterFeature {
    override val motorFilter by lazy { MutableStateFlow(AxisByte()) }

    override val motorFilterRange = IntRange(0, 100)
}
