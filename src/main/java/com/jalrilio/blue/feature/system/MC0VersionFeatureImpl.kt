/*
 * Reads the firmware version from parameter-reply frames: query requests the frame, and content
 * bytes 1 to 3 become a Version emitted on the version flow.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC0VersionFeatureImpl(
    device: Device,
    cmd: Cmd
) : VersionFeatureImpl(device, cmd) {

    override suspend fun query() {
        device.send(cmd.requestParams)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) {
            // 无关
            return
        }
        val content = frame.content

        // Needs at least four bytes because byte 0 is skipped and bytes 1 to 3 are read.
        if (content == null || content.size < 4) {
            // 数据异常
            return
        }

        val newVersion = Version(content[1], content[2], content[3])
        version.emit(newVersion)
    }
}
