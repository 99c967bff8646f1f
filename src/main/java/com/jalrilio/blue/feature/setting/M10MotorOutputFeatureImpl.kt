/*
 * Writes motor output per axis on M10 devices, limited by constraint to motorOutputRange, then
 * waits 16 ms and sends the global requestParam query.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M10MotorOutputFeatureImpl(
    device: Device,
    cmd: Cmd,
) : MotorOutputFeatureImpl(device, cmd) {

    /**
     * This query goes through cmd.global with requestParam, where the M13 version sends
     * motorOutput on queryCmd.
     */
    override suspend fun query() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
    }

    override suspend fun motorOutput(value: AxisByte) {
        device.send(
            cmd.motorOutput,
            value.constraint(
                motorOutputRange.first,
                motorOutputRange.last
            ).bytes
        )
        delay(16)
        query()
    }
}
