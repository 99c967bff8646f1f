/*
 * Turns battery-percentage frames into BatteryInfo updates; frames with other commands or with no
 * content emit nothing.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * V2019 MC1的电池信息功能的实现
 */
open class MC1V2019DeviceBatteryFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1DeviceBatteryFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {

        if (frame.cmd != cmd.batteryPercentage) return

        val content = frame.content ?: return

        // The first content byte is read as a whole percentage and scaled to a fraction, so a byte
        // of 80 becomes 0.8f.
        val batteryInfo = BatteryInfo(
            percent = content.first() / 100f
        )

        this.batteryInfo.emit(batteryInfo)
    }
}
