/*
 * Saves or loads one of three parameter groups by sending a single-byte payload under cmd.global.
 * That byte is the group's save or load subcommand from cmd.globalCmd; for example, SECOND_GROUP
 * becomes saveConfigTwo or loadConfigTwo.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import com.jalrilio.blue.feature.function.ParamConfiguration.FIRST_GROUP
import com.jalrilio.blue.feature.function.ParamConfiguration.SECOND_GROUP
import com.jalrilio.blue.feature.function.ParamConfiguration.THIRD_GROUP

class MC1ParameterOperationFeatureImpl(device: Device, cmd: Cmd) :
    ParameterOperationFeatureImpl(device, cmd) {
    override suspend fun saveConfiguration(configuration: ParamConfiguration) {
        // The when has no else branch, so a new ParamConfiguration value will not compile here
        // until it is mapped.
        val value = when (configuration) {
            FIRST_GROUP -> cmd.globalCmd.saveConfigOne
            SECOND_GROUP -> cmd.globalCmd.saveConfigTwo
            THIRD_GROUP -> cmd.globalCmd.saveConfigThree
        }
        device.send(cmd.global, byteArrayOf(value))
    }

    override suspend fun loadConfiguration(configuration: ParamConfiguration) {
        val value = when (configuration) {
            FIRST_GROUP -> cmd.globalCmd.loadConfigOne
            SECOND_GROUP -> cmd.globalCmd.loadConfigTwo
            THIRD_GROUP -> cmd.globalCmd.loadConfigThree
        }
        device.send(cmd.global, byteArrayOf(value))
    }
}
