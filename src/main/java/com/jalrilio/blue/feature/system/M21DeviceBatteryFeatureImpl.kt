/*
 * Reports battery charge. query asks the gimbal handle module for the battery percentage, and each
 * matching frame is turned into a BatteryInfo emitted on batteryInfo.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlin.math.max
import kotlin.math.min

class M21DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) :
    DeviceBatteryFeatureImpl(device, cmd) {


    override suspend fun onFrameAvailable(frame: Frame) {

        if (frame.cmd != cmd.batteryPercentage) return

        val value = frame.content?.first() ?: return

        // The result is clamped to 0..1: 85 gives 0.85, 120 gives 1, and a negative byte gives 0.
        val percentage = max(min(1f, value.toFloat() / 100f), 0f)

        batteryInfo.emit(
            BatteryInfo(
                0, percentage, 0, false
            )
        )

    }

    override suspend fun query() {
        query(cmd.batteryPercentage, target = GcpFrame.Module.GIMBAL_HANDLE)
    }
}
