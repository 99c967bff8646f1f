/*
 * Turns manual position mode on or off per axis on M10 devices by sending the AxisBoolean bytes on
 * manualPosEnable, then re-queries through the global requestParam command after 16 ms.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M10ManualPositionModeFeatureImpl(
    device: Device,
    cmd: Cmd
) : ManualPositionModeFeatureImpl(device, cmd) {

    override suspend fun query() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
    }

    override suspend fun manualPositionMode(mode: AxisBoolean) {
        device.send(cmd.manualPosEnable, mode.bytes)
        delay(16)
        query()
    }
}
