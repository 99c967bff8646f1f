/*
 * Resets parameters by issuing the resetFactoryParams command through the inherited cmd call.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC4ParameterOperationFeatureImpl(device: Device, cmd: Cmd) : ParameterOperationFeatureImpl(device, cmd) {

    /** 重置参数 */
    override suspend fun resetParams() {
        cmd(cmd.resetFactoryParams)
    }

}
