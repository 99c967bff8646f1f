/*
 * Partial inception-mode support: it holds the state, starting at NONE, and queries it with the
 * generic query command. Setting the mode and parsing replies are left to subclasses.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class InceptionFeatureImpl(device: Device,cmd: Cmd) : ControlFeature(device,cmd),InceptionFeature{
    override val inceptionMode: MutableStateFlow<FunctionState> by lazy { MutableStateFlow( FunctionState.NONE) }
    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.inceptionMode))
    }
}
