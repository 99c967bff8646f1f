/*
 * Sets manual position sensitivity for each axis under the manualPosSensitivity command, and
 * requests the current value by sending that command id through the shared query command.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1ManualPositionSensitivityFeatureImpl(
    device: Device,
    cmd: Cmd
) : ManualPositionSensitivityFeatureImpl(device, cmd) {


    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.manualPosSensitivity))
    }

    /**
     * The AxisByte is constrained to the bounds of manualPositionSensitivityRange before its bytes
     * are sent.
     */
    override suspend fun manualPositionSensitivity(value: AxisByte) {
        device.send(
            cmd.manualPosSensitivity,
            value.constraint(
                manualPositionSensitivityRange.first,
                manualPositionSensitivityRange.last
            ).bytes
        )
    }
}
