/*
 * Sets manual position sensitivity per axis on M10 devices, and sends the global requestParam
 * query 16 ms after each write.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M10ManualPositionSensitivityFeatureImpl(
    device: Device,
    cmd: Cmd
) : ManualPositionSensitivityFeatureImpl(
    device, cmd
) {
    override suspend fun query() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
    }

    /**
     * Before its bytes go out on manualPosSensitivity, the AxisByte passes through constraint with
     * the first and last values of manualPositionSensitivityRange.
     */
    override suspend fun manualPositionSensitivity(value: AxisByte) {
        device.send(
            cmd.manualPosSensitivity,
            value.constraint(
                manualPositionSensitivityRange.first,
                manualPositionSensitivityRange.last
            ).bytes
        )
        delay(16)
        query()
    }
}
