/*
 * Turns manual positioning on or off through the gimbal handle module and mirrors the device's
 * reply into manualPositionState.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class M21ManualPositionModeFeatureImpl(device: Device, cmd: Cmd) :
    ManualPositionModeFeatureImpl(device, cmd) {


    override suspend fun query() {
        query(cmd.manualPosEnable, target = GcpFrame.Module.GIMBAL_HANDLE)
    }


    override suspend fun manualPositionState(isStart: Boolean) {
        // Skips sending when the cached state already matches, because the state changes only when
        // a reply frame arrives.
        if (manualPositionState.value == isStart) {
            return
        }
        set(
            cmd.manualPosEnable,
            byteArrayOf(if (isStart) 0x01 else 0x02),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.manualPosEnable) {
            frame.content?.let {
                // Any first byte other than 0x01, including the 0x02 sent for off, is read as
                // stopped.
                manualPositionState.emit(it.first() == 0x01.toByte())
            }
        }
    }
}
