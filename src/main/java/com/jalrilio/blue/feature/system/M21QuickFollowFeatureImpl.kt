/*
 * Sets and queries the M21 quick follow mode, addressing each frame to the gimbal handle module.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * M21特别版本的快速跟随功能特征实现类<br/>
 *
 */
class M21QuickFollowFeatureImpl(device: Device, cmd: Cmd) :
    MC1V2019QuickFollowFeatureImpl(device, cmd) {
    override suspend fun query() {
        query(cmd.quickFollowMode, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun quickFollow(function: FunctionState) {
        // Only CONTROL, START and END are sent, each as its own value byte; any other state
        // returns silently without a frame.
        if (function != FunctionState.CONTROL && function != FunctionState.START && function != FunctionState.END) return

        set(cmd.quickFollowMode, byteArrayOf(function.value), GcpFrame.Module.GIMBAL_HANDLE)
    }
}
