/*
 * Sets, queries and decodes the M21 speed mode over the gimbal handle module, publishing replies
 * as a boolean on speedMode.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * M21特别版本的速度模式特征实现类<br/>
 *
 */
class M21SpeedModeFeatureImpl(device: Device, cmd: Cmd) :
    SpeedModeFeatureImpl(device, cmd) {
    override suspend fun query() {
        query(cmd.speedMode, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun speedMode(isStart: Boolean) {
        // true is encoded as 0x01, false as 0x02.
        val value = if (isStart) 0x01 else 0x02
        set(cmd.speedMode, byteArrayOf(value.toByte()), GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.speedMode) {
            frame.content?.let {
                // Only a first byte of 1 counts as on, so a reply of 0x02 emits false.
                val state = it.first().toInt() == 1
                speedMode.emit(state)
            }
        }
    }
}
