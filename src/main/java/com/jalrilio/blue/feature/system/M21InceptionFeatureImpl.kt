/*
 * Sets and queries the M21 inception mode, addressing every frame to the gimbal handle module.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * M21特别版本的近摄模式特征实现类<br/>
 *
 */
class M21InceptionFeatureImpl(device: Device, cmd: Cmd) :
    MC4InceptionFeatureImpl(device, cmd) {
    /**
     * START is encoded as 0x01 and every other state as 0x02.
     */
    override suspend fun inceptionMode(function: FunctionState) {
        // Nothing is sent when the requested state already matches the last known inceptionMode
        // value.
        if (function == inceptionMode.value) return

        set(
            cmd.inceptionMode,
            byteArrayOf((if (function != FunctionState.START) 0x02 else 0x01).toByte()),
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun query() {
        query(cmd.inceptionMode, target = GcpFrame.Module.GIMBAL_HANDLE)
    }
}
