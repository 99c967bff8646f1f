/*
 * Asks the device for its battery percentage and emits each reply as a BatteryInfo.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class M13DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) : DeviceBatteryFeatureImpl(device, cmd) {


    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.batteryPercentage))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.batteryPercentage -> {
                frame.content?.let {
                    // The first byte is read as a whole percentage, so 57 becomes 0.57. The other
                    // fields are set to 0 or false.
                    batteryInfo.emit(BatteryInfo(0, it.first().toFloat() / 100, 0, false))
                }
            }
        }
    }
}
