/*
 * Writes inception smoothness to the device as one byte under the inceptionSmooth command, and
 * reads it back by sending that command id as the payload of the shared query command.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1InceptionSmoothnessImpl(
    device: Device,
    cmd: Cmd
) : InceptionSmoothnessImpl(device, cmd) {

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.inceptionSmooth))
    }

    /**
     * The value is clamped to the bounds of inceptionSmoothnessRange before it is narrowed to a
     * single byte.
     */
    override suspend fun inceptionSmoothness(value: Int) {
        device.send(
            cmd.inceptionSmooth,
            byteArrayOf(
                value.clamp(
                    inceptionSmoothnessRange.first,
                    inceptionSmoothnessRange.last
                ).toByte()
            )
        )
    }

}
