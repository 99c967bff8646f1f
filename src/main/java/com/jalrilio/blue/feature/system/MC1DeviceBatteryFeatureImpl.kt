/*
 * Turns battery-level frames into a BatteryInfo fraction for this model, replacing only the
 * parent's frame handling. The first content byte is a level from 0 to 4.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1DeviceBatteryFeatureImpl(
    device: Device,
    cmd: Cmd,
) : M16DeviceBatteryFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.batteryPercentage) {
            return
        }
        val content = frame.content
        if (content == null || content.isEmpty()) {
            // 数据异常
            return
        }
        val first = content.first()

        // Levels map as follows: 0 gives 0.2, 1 gives 0.25, 2 gives 0.5, 3 gives 0.75 and 4 gives
        // 1.0. Any other byte, such as 5 or -1, reports 0.0.
        val percentage = when (first) {
            0.toByte() -> {
                0.2f
            }

            1.toByte() -> {
                0.25f
            }

            2.toByte() -> {
                0.5f
            }

            3.toByte() -> {
                0.75f
            }

            4.toByte() -> {
                1.0f
            }

            else -> {
                0.0f
            }
        }
        val info = BatteryInfo(percent = percentage)
        batteryInfo.emit(info)
    }
}
