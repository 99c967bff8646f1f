/*
 * Tracks and sets the gimbal follow mode for this model. Parameter-reply frames carry one flag per
 * axis, which are combined into a FollowMode and emitted on the shared followMode flow. query asks
 * the device for that reply, and followMode writes the axes one at a time.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

internal class MC0FollowModeFeatureImpl(
    device: Device,
    cmd: Cmd,
) : FollowModeFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) {
            // 无关命令
            return
        }

        val content = frame.content
        // 13 , x
        // 14 , y
        // 15,  z
        // 0   锁定
        // 1   跟随
        if (content == null || content.size < 16) {
            // 数据异常
            return
        }

        // Bytes 13, 14 and 15 are pan, tilt and roll. Any positive byte means follow, so 0 or a
        // negative byte (0x80 and up) means locked; for example, 1,0,0 gives pan-only follow.
        val axis = AxisBoolean(content[13] > 0, content[14] > 0, content[15] > 0)

        followMode.emit(FollowMode.from(axis))
    }

    override val followModeOptions: List<FollowMode> = listOf(
        FollowMode.PAN, FollowMode.TILT, FollowMode.ROLL, FollowMode.PAN_AND_TILT, FollowMode.PAN_AND_ROLL,
        FollowMode.TILT_AND_ROLL, FollowMode.ALL_LOCK, FollowMode.ALL_FOLLOW
    )

    override suspend fun query() {
        device.send(cmd.requestParams)
    }

    override suspend fun followMode(mode: FollowMode) {
        val roll = if (mode.axisBoolean.roll) 1 else 0
        val tilt = if (mode.axisBoolean.tilt) 1 else 0
        // 1 跟随 0 非跟随
        val pan = if (mode.axisBoolean.pan) 1 else 0

        // Sends one followMode command per axis, with index 0 for roll, 1 for tilt and 2 for pan,
        // and waits 100 ms after each, so the call suspends at least 300 ms.
        device.run {
            send(cmd.followMode, byteArrayOf(0, roll.toByte()))
            delay(100)
            send(cmd.followMode, byteArrayOf(1, tilt.toByte()))
            delay(100)
            send(cmd.followMode, byteArrayOf(2, pan.toByte()))
            delay(100)
        }

    }
}
