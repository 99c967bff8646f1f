/*
 * Reads and writes per-axis follow dead angles. A frame answering cmd.requestParams carries roll,
 * tilt and pan at content indices 17, 18 and 19, which are emitted together as one AxisByte. A
 * write sends one cmd.deadAngle command per axis, tagged 0 roll, 1 tilt and 2 pan. Each send is
 * followed by a 50 ms pause. query() requests the frame that onFrameAvailable parses.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.bytes
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

internal class MC0FollowDeadAngleFeatureImpl(device: Device, cmd: Cmd) :
    FollowDeadAngleFeatureImpl(device, cmd) {

    override val followDeadAngleRange: IntRange
        get() = 0..30

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) return
        frame.content?.apply {
            // Index 19 needs at least 20 bytes, so shorter content emits nothing.
            if (size < 20) return
            val roll = get(17)
            val tilt = get(18)
            val pan = get(19)
            followDeadAngle.emit(AxisByte(roll, tilt, pan))
        }
    }

    override suspend fun followDeadAngle(value: AxisByte) {
        // Each axis is clamped into 0..30 before sending; for example, a pan of 45 goes out as 30.
        val roll = value.roll.clamp(followDeadAngleRange.first, followDeadAngleRange.last)
        val tilt = value.tilt.clamp(followDeadAngleRange.first, followDeadAngleRange.last)
        val pan = value.pan.clamp(followDeadAngleRange.first, followDeadAngleRange.last)
        val rollAxis = 0
        device.send(cmd.deadAngle, byteArrayOf(rollAxis.toByte(), *roll.bytes))
        delay(50)
        val tiltAxis = 1
        device.send(cmd.deadAngle, byteArrayOf(tiltAxis.toByte(), *tilt.bytes))
        delay(50)
        val panAxis = 2
        device.send(cmd.deadAngle, byteArrayOf(panAxis.toByte(), *pan.bytes))
        delay(50)
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }

}
