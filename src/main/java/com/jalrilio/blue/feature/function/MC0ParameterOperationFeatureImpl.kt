/*
 * Maps each MC0 parameter operation to one command with no payload: request, save, reset and
 * factory reset. Each call only sends the command. No replies are read here.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * mc0 设备
 */
class MC0ParameterOperationFeatureImpl(
    device: Device,
    cmd: Cmd
) : ParameterOperationFeatureImpl(device, cmd) {

    override suspend fun requestParams() {
        device.send(cmd.requestParams)
    }

    override suspend fun saveParams() {
        device.send(cmd.saveParam)
    }

    override suspend fun resetParams() {
        device.send(cmd.resetParam)
    }

    override suspend fun factoryRest() {
        device.send(cmd.resetFactoryParams)
    }


}
