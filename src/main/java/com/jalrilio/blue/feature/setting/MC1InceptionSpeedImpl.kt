/*
 * Writes inception speed as one byte clamped to inceptionSpeedRange, and queries it by sending the
 * inceptionSpeed id through the query command; it is open so device variants can inherit it.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1InceptionSpeedImpl(
    device: Device,
    cmd: Cmd
) : InceptionSpeedImpl(device, cmd) {

    override suspend fun inceptionSpeed(value: Int) {
        device.send(
            cmd.inceptionSpeed,
            byteArrayOf(value.clamp(inceptionSpeedRange.first, inceptionSpeedRange.last).toByte())
        )
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.inceptionSpeed))
    }
}
