/*
 * followSmoothness sends all axes in one followSmoothness command, using the bytes of the value
 * after constraint with the followSmoothnessRange bounds. query sends queryCmd carrying the
 * followSmoothness command byte. The class is open for subclasses to override.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1FollowSmoothnessFeatureImpl(
    device: Device,
    cmd: Cmd
) : FollowSmoothnessFeatureImpl(device, cmd) {

    override suspend fun followSmoothness(value: AxisByte) {
        device.send(
            cmd.followSmoothness,
            value.constraint(followSmoothnessRange.first, followSmoothnessRange.last).bytes
        )
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.followSmoothness))
    }
}
