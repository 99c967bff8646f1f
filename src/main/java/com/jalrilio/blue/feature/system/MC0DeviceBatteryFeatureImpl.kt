/*
 * Reads the MC0 battery level from requestParams replies and emits it as a fraction in
 * batteryInfo.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * MC0的电量获取特征实现类<br/>
 *
 */
class MC0DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) :
    DeviceBatteryFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) return

        // Replies shorter than six bytes are ignored; byte 5 is divided by 100, so 80 becomes 0.8.
        frame.content?.let { content ->
            if (content.size < 6) return@let

            batteryInfo.emit(BatteryInfo(percent = content[5] / 100f))
        }
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }
}
