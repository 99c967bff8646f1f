/*
 * Reports whether the motors are running or asleep and switches them. The state is read from byte
 * 9 of parameter-reply frames. sleep and awake skip sending motorSwitch when the last emitted
 * state already matches the request, so they rely on a reply having been received.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC0SystemStateFeatureImpl(
    device: Device,
    cmd: Cmd,
) : SystemStateFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) {
            // 无关命令
            return
        }

        val pointAddress = 9

        val content = frame.content
        if (content == null || content.size < pointAddress + 1) {
            // 数据异常
            return
        }

        // A positive byte means NORMAL, while zero or a negative byte means SLEEP.
        val value = if (content[pointAddress] > 0) SystemState.NORMAL else SystemState.SLEEP

        systemState.emit(value)
    }

    override suspend fun sleep() {
        if (systemState.value == SystemState.SLEEP) {
            return
        }
        device.send(cmd.motorSwitch, byteArrayOf(0))
    }

    override suspend fun awake() {
        if (systemState.value == SystemState.NORMAL) {
            return
        }
        device.send(cmd.motorSwitch, byteArrayOf(1))
    }

    /**
     * No outcome is read back here, so this always returns null after sending reCenter.
     */
    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        // 忽略direction参数
        device.send(cmd.reCenter)
        return null
    }

    override suspend fun query() {
        // 不支持查询
    }
}
