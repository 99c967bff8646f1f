/*
 * Changes only magicMode from the M11 behaviour: enabling sends byte 1 and disabling sends byte 2
 * on the magicMode command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * MagicFeature based on the M16 protocol.
 */
class M16MagicFeatureImpl(device: Device, cmd: Cmd) : M11MagicFeatureImpl(device, cmd) {
    override suspend fun magicMode(enable: Boolean) {
        device.send(cmd.magicMode, byteArrayOf(if (!enable) 2.toByte() else 1.toByte()))
    }
}
