/*
 * Sends magic-mode on/off and speed commands to the device.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M11MagicFeatureImpl(
    device: Device,
    cmd: Cmd
): MagicFeatureImpl(device, cmd) {

    override suspend fun magicState(isOpen: Boolean) {
        // Opening sends 1 and closing sends 2.
        device.send(cmd.magicCommand, byteArrayOf(if (!isOpen) 2 else 1))
    }

    override suspend fun speedControl(axisShort: AxisShort, filter: Int) {
        // Filter is raised to at least 20, and values above 127 wrap when converted with toByte,
        // so 200 becomes -56.
        device.send(
            cmd.magicSpeed,
            axisShort.bytes + byteArrayOf(filter.coerceAtLeast(20).toByte())
        )
    }
}
