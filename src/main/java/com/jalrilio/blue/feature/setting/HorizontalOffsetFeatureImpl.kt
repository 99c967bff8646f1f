/*
 * Partial base for the horizontal offset setting that provides only the state flow, which starts
 * at 0. Subclasses must provide the allowed values and the setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class HorizontalOffsetFeatureImpl(
    device: Device,
    cmd: Cmd,
) : ControlFeature(device, cmd), HorizontalOffsetFeature {

    override val horizontalOffset by lazy {
        MutableStateFlow(0)
    }
}
