/*
 * Sends the follow smoothness query and setting to the gimbal handle module, inheriting the range
 * and reply handling from MC4FollowSmoothnessFeatureImpl.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

internal class M21FollowSmoothnessFeatureImpl(device: Device, cmd: Cmd) :
    MC4FollowSmoothnessFeatureImpl(device, cmd) {
    override suspend fun query() {
        query(cmd.followSmoothness, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * The value is clamped to followSmoothnessRange and then decremented, so the byte sent is one
     * below the user value; for example, 5 is sent as 4.
     */
    override suspend fun followSmoothness(value: Int) {
        set(
            cmd.followSmoothness,
            byteArrayOf(
                clamp(
                    value,
                    followSmoothnessRange.first,
                    followSmoothnessRange.last
                ).dec().toByte()
            ),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }
}
