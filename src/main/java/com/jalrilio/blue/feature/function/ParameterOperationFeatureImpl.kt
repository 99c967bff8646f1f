/*
 * Abstract ControlFeature that takes a Device and Cmd and fulfils the ParameterOperationFeature
 * contract with empty suspend overrides for the configuration and parameter operations, including
 * factoryRest, which subclasses may override.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

abstract class ParameterOperationFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    ParameterOperationFeature {

    override suspend fun saveConfiguration(configuration: ParamConfiguration) {
    }

    override suspend fun loadConfiguration(configuration: ParamConfiguration){
    }

    override suspend fun requestParams() {
    }

    override suspend fun saveParams() {
    }

    override suspend fun resetParams() {
    }

    override suspend fun factoryRest() {
    }
}
