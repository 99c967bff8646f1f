/*
 * Sends the horizontal offset query and setting to the gimbal handle module, and narrows the
 * offset steps to -40 through 40 in tens.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

open class M21HorizontalOffsetFeatureImpl(device: Device, cmd: Cmd) :
    MC4HorizontalOffsetFeatureImpl(device, cmd) {
    /**
     * Only the first and last entries bound the clamp below, so a sent value does not have to be
     * one of the listed steps.
     */
    override val horizontalOffsetRange = listOf(
        -40,
        -30,
        -20,
        -10,
        0,
        10,
        20,
        30,
        40
    )

    override suspend fun query() {
        query(cmd.horizontalOffset, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * The offset is clamped and sent as a signed byte with no shift, so -40 is sent as 0xD8 and 55
     * becomes 40.
     */
    override suspend fun horizontalOffset(offset: Int) {
        set(
            cmd.horizontalOffset, byteArrayOf(
                clamp(
                    offset,
                    horizontalOffsetRange.first(),
                    horizontalOffsetRange.last()
                ).toByte()
            ),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }
}
