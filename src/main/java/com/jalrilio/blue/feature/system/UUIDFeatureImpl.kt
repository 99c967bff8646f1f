/*
 * Requests the device UUID by sending the query command with the uid code as its payload, and
 * publishes the hex string of any reply frame whose command equals that code. The flow holds an
 * empty string until such a reply arrives with content.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toHexString
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

internal class UUIDFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    UUIDFeature {
    override val uuid: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.uid))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.uid) frame.content?.toHexString()?.let { uuid.emit(it) }
    }
}
