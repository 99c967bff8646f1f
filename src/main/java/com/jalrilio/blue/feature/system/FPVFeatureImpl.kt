/*
 * Partial FPV feature holding the mode flow, which starts at NONE, and leaving the setter to
 * subclasses.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

abstract class FPVFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), FPVFeature {
    override val fpvMode: MutableStateFlow<FunctionState> by lazy { MutableStateFlow(FunctionState.NONE) }
}
