/*
 * M10 system-state control that sends a global sleep/awake command to put the device to sleep.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M10SystemStateFeatureImpl (device: Device,cmd: Cmd) : SystemStateFeatureImpl(device,cmd) {
    override suspend fun sleep() {
        // Skips sending when the known state is already SLEEP.
        if (systemState.value ==SystemState.SLEEP){
            return
        }
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.sleepAwake))
    }
}
