/*
 * Handles quick-follow for this device. query sends cmd.queryCmd with the quickFollowMode command
 * byte as its payload. Incoming quickFollowMode frames have their first content byte matched to a
 * FunctionState and emitted on quickFollow. quickFollow(state) sends the state's byte.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1V2019QuickFollowFeatureImpl(device: Device ,cmd: Cmd) : QuickFollowFeatureImpl(device,cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when(frame.cmd){
            cmd.quickFollowMode ->{
                frame.content?.let {
                    val status = it.first()
                    // The byte is compared with each FunctionState value; a byte that matches none
                    // emits nothing.
                    FunctionState.values().find { it.value == status }?.let {
                        quickFollow.emit(it)
                    }
                }
            }
        }
    }
    override suspend fun query() {
        // The command being queried is named by placing cmd.quickFollowMode in the payload of
        // cmd.queryCmd.
        device.send(cmd.queryCmd, byteArrayOf(cmd.quickFollowMode))
    }
    override suspend fun quickFollow(state: FunctionState) {
        when(state){
            // Only START, END and CONTROL are sent; any other state returns without sending.
            FunctionState.START, FunctionState.END,FunctionState.CONTROL ->{
                device.send(cmd.quickFollowMode, byteArrayOf(state.value))
            }

            else -> {}
        }
    }

}
