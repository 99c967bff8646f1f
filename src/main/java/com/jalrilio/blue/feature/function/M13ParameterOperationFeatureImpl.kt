/*
 * Sends save, load and reset requests for stored parameter groups, each as a single sub-command
 * byte on the configuration command. Save and load each map one of three groups to its own byte.
 * None of these methods waits for or reads a reply.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M13ParameterOperationFeatureImpl(device: Device, cmd: Cmd) : ParameterOperationFeatureImpl(device, cmd) {
    override suspend fun saveConfiguration(configuration: ParamConfiguration) {
        // This when has no else branch. Adding a ParamConfiguration value therefore needs a branch
        // here and in loadConfiguration.
        val cmdValue = when(configuration) {
            ParamConfiguration.FIRST_GROUP -> {
                cmd.configurationCmd.saveFirst
            }
            ParamConfiguration.SECOND_GROUP -> {
                cmd.configurationCmd.saveSecond
            }
            ParamConfiguration.THIRD_GROUP -> {
                cmd.configurationCmd.saveThird
            }
        }
        device.send(cmd.configuration, byteArrayOf(cmdValue))
    }

    /**
     * Mirrors saveConfiguration with the load sub-commands. For example, SECOND_GROUP sends the
     * single byte loadSecond.
     */
    override suspend fun loadConfiguration(configuration: ParamConfiguration) {
        val cmdValue = when(configuration) {
            ParamConfiguration.FIRST_GROUP -> {
                cmd.configurationCmd.loadFirst
            }
            ParamConfiguration.SECOND_GROUP -> {
                cmd.configurationCmd.loadSecond
            }
            ParamConfiguration.THIRD_GROUP -> {
                cmd.configurationCmd.loadThird
            }
        }
        device.send(cmd.configuration, byteArrayOf(cmdValue))
    }

    /**
     * Reset shares the configuration command and is told apart only by its sub-command byte.
     */
    override suspend fun resetParams() {
        device.send(cmd.configuration, byteArrayOf(cmd.configurationCmd.reset))
    }
}
