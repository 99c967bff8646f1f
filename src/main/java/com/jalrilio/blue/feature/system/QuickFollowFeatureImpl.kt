/*
 * Base for quick-follow controls that only holds the state flow and leaves quickFollow(function)
 * to subclasses.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class QuickFollowFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd), QuickFollowFeature {
    /**
     * Built on first access and reads NONE until a subclass emits a value.
     */
    override val quickFollow: MutableStateFlow<FunctionState> by lazy {
        MutableStateFlow(FunctionState.NONE)
    }
}
