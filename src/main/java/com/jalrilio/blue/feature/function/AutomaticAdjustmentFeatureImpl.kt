/*
 * Partial base for automatic adjustment that supplies only the state flow, and leaves
 * automaticAdjustment to subclasses.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

abstract class AutomaticAdjustmentFeatureImpl(
    device: Device,
    cmd: Cmd
) : ControlFeature(device, cmd), AutomaticAdjustmentFeature {
    /**
     * Created lazily on first access, starting at NONE, and typed mutable so that subclasses can
     * emit into it.
     */
    override val automaticState: MutableStateFlow<FunctionState> by lazy { MutableStateFlow(FunctionState.NONE) }
}
