/*
 * Battery feature whose query sends the global command with the monitor-request byte instead of
 * the parent's query.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M10DeviceBatteryFeatureImpl(device: Device,cmd: Cmd) : DeviceBatteryFeatureImpl(device,cmd) {
    override suspend fun query() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestMonitor))
    }
}
