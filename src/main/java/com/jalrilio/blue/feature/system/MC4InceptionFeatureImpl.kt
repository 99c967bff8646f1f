/*
 * Sets, queries and tracks the device's inception mode; reply frames update the inceptionMode
 * flow, which the setter also reads to skip sending when the state already matches.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4InceptionFeatureImpl(device: Device, cmd: Cmd) : InceptionFeatureImpl(device, cmd) {
    override suspend fun inceptionMode(function: FunctionState) {
        if (function == inceptionMode.value) return
        set(cmd.global, byteArrayOf(cmd.globalCmd.inceptionMode))
    }

    override suspend fun query() {
        query(cmd.inceptionMode)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.inceptionMode) return
        frame.content?.let {
            // Only a first byte of exactly 1 means START; any other value, such as 0 or 2, maps to
            // END.
            val open = it.first() == 1.toByte()
            inceptionMode.emit(if (open) FunctionState.START else FunctionState.END)
        }
    }

}
