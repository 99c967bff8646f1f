/*
 * Sends M17 magic settings through the inherited set call, each as its own cmd. Mode and state
 * both encode a single byte, 0x01 for open and 0x02 for closed.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.cmd.Cmd

internal class M17MagicFeatureImpl(
    device: Device,
    cmd: Cmd
) : MagicFeatureImpl(device, cmd) {
    override suspend fun magicMode(isOpen: Boolean) {
        set(
            cmd.magicMode, byteArrayOf(
                if (!isOpen) {
                    0x02
                } else {
                    0x01
                }
            )
        )
    }

    /**
     * Only the roll component of axisShort is converted with the bytes extension and sent on
     * cmd.magicSpeed.
     */
    override suspend fun speedControl(axisShort: AxisShort, filter: Int) {
        set(cmd.magicSpeed, axisShort.roll.bytes)
    }

    override suspend fun magicState(isOpen: Boolean) {
        set(
            cmd.magicCommand, byteArrayOf(
                if (!isOpen) {
                    0x02
                } else {
                    0x01
                }
            )
        )
    }
}
