/*
 * Saves or resets the device's parameters by sending the global command with a one-byte subcommand
 * taken from cmd.globalCmd; neither method reads a reply.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * 参数操作功能实现类，支持保存和重置设备参数。
 *
 * 通过此类，开发者可以方便地操作设备的参数。
 * @param device 当前连接的设备
 * @param cmd 当前连接的设备的指令集
 */
class M10ParameterOperationFeatureImpl(device: Device, cmd: Cmd) : ParameterOperationFeatureImpl(device, cmd) {

    override suspend fun saveParams() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.saveParam))
    }

    /**
     * Sends the same global command as saveParams; only the subcommand byte differs.
     */
    override suspend fun resetParams() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.resetParam))
    }
}
