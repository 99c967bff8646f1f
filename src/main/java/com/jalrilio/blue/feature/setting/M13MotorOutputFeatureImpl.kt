/*
 * Sets motor output per axis on M13 devices, limited to 0 to 150. It reads the value back with a
 * separate query that sends the motorOutput code on queryCmd.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlin.ranges.IntRange

class M13MotorOutputFeatureImpl(
    device: Device,
    cmd: Cmd,
) : MotorOutputFeatureImpl(
    device, cmd
) {

    override val motorOutputRange: IntRange = IntRange(0, 150)

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.motorOutput))
    }

    /**
     * Unlike the M10 version, no delay or follow-up query comes after this write.
     */
    override suspend fun motorOutput(value: AxisByte) {
        device.send(
            cmd.motorOutput,
            value.constraint(
                motorOutputRange.first,
                motorOutputRange.last
            ).bytes
        )
    }
}
