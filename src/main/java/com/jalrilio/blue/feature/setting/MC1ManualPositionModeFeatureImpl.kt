/*
 * Switches manual positioning per axis by sending the AxisBoolean's bytes under manualPosEnable,
 * and asks for the current state by passing that command id to the query command.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1ManualPositionModeFeatureImpl(
    device: Device,
    cmd: Cmd
) : ManualPositionModeFeatureImpl(device, cmd) {

    override suspend fun manualPositionMode(mode: AxisBoolean) {
        device.send(cmd.manualPosEnable, mode.bytes)
    }

    override suspend fun query() {
        device.send(
            cmd.queryCmd, byteArrayOf(cmd.manualPosEnable)
        )
    }
}
