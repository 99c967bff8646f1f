/*
 * Queries the battery and turns the device's level step into a fraction before emitting it as a
 * BatteryInfo.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M16DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) :
    DeviceBatteryFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.batteryPercentage -> {
                frame.content?.let {
                    // The device reports a battery level step, not a percentage
                    batteryInfo.emit(
                        BatteryInfo(
                            0,
                            when (it.first().toInt()) {
                                // Steps 0 to 3 map to 0.2, 0.4, 0.7 and 1.0, so a step of 2 is
                                // emitted as 0.7. Any other value is emitted as 0.
                                0 -> 0.2f
                                1 -> 0.4f
                                2 -> 0.7f
                                3 -> 1.0f
                                else -> 0f
                            }, 0, false
                        )
                    )
                }
            }
        }
    }

    override suspend fun query() {
        // The reply arrives as a batteryPercentage frame and is handled in onFrameAvailable.
        device.send(cmd.queryCmd, byteArrayOf(cmd.batteryPercentage))
    }
}
