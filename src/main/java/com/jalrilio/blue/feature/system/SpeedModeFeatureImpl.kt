/*
 * Base for speed-mode controls that holds the flow and leaves speedMode(isStart) to subclasses.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class SpeedModeFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd), SpeedModeFeature {

    /**
     * Built lazily and reads false until a subclass emits.
     */
    override val speedMode: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow<Boolean>(false)
    }
}
