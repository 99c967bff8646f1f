/*
 * Turns battery reports for this model into a BatteryInfo percent and requests them through the
 * query command.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M17DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) : DeviceBatteryFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.batteryPercentage) return
        // For example, a byte of 4 gives 1.0 and 2 gives 0.5. Null content drops the frame.
        val value = frame.content?.first() ?: return
        // Level 0 is reported as 0.2, every other level counts as a quarter
        batteryInfo.emit(BatteryInfo(percent = if (value == 0.toByte()) 0.2f else value * 0.25f))
    }

    override suspend fun query() {
        // Sends the batteryPercentage id as the query payload, so the answer arrives as a
        // batteryPercentage frame.
        cmd(cmd.queryCmd, byteArrayOf(cmd.batteryPercentage))
    }
}
