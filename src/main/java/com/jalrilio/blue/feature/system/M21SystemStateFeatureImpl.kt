/*
 * Handles the M21 system state over the gimbal handle module; sysState replies update systemState,
 * which sleep and awake read before sending.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * M21特别版本的系统状态特征实现类<br/>
 *
 */
class M21SystemStateFeatureImpl(device: Device, cmd: Cmd) :
    MC4SystemStateFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.sysState) return

        frame.content?.let {
            // A first byte of 1 means NORMAL; any other value is treated as SLEEP.
            val normal = it.first().toInt() == 1
            val state = if (normal) SystemState.NORMAL else SystemState.SLEEP
            systemState.emit(state)
        }
    }

    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        direction ?: return null

        notify(
            cmd.reCenter,
            content = byteArrayOf(direction.value),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )

        // Always returns null, whether or not a direction was given.
        return null
    }

    override suspend fun sleep() {
        if (systemState.value == SystemState.SLEEP) return
        // Sleep and awake send the identical sleepAwake frame without content; only the guard on
        // systemState tells them apart.
        notify(cmd.sleepAwake, content = null, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun awake() {
        if (systemState.value == SystemState.NORMAL) return
        notify(cmd.sleepAwake, content = null, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun query() {
        query(cmd.sysState, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

}
