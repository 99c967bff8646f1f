/*
 * followDeadAngle writes all three axes in one deadAngle command, passing the value through
 * constraint with the bounds of followDeadAngleRange and sending its bytes. query sends queryCmd
 * with the deadAngle command byte as payload. The class is open, so subclasses can replace either
 * step.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1FollowDeadAngleFeatureImpl(
    device: Device,
    cmd: Cmd
) : FollowDeadAngleFeatureImpl(device, cmd) {

    override suspend fun followDeadAngle(value: AxisByte) {
        device.send(
            cmd.deadAngle,
            value.constraint(
                followDeadAngleRange.first,
                followDeadAngleRange.last
            ).bytes
        )
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.deadAngle))
    }
}
