/*
 * Sends the version query and publishes the parsed Version from matching reply frames. Frames with
 * another command, no content, or content that toVersion cannot parse leave the value unchanged.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toVersion
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

internal open class VersionFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd), VersionFeature {

    override val version: MutableStateFlow<Version> by lazy {
        MutableStateFlow(Version.INVALID)
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.version))
    }

    /**
     * Detaching resets the value to Version.INVALID, so observers see no version left over after
     * detach.
     */
    override fun onDeAttached() {
        version.tryEmit(Version.INVALID)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.version) return
        val content = frame.content ?: return
        val ver = content.toVersion() ?: return
        version.emit(ver)
    }
}
