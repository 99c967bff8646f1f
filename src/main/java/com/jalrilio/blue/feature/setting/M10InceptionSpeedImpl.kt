/*
 * Writes an inception speed to the device with the M10 commands, and follows each write with a 16
 * ms pause and the global requestParam query.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M10InceptionSpeedImpl(
    device: Device,
    cmd: Cmd
) : InceptionSpeedImpl(device, cmd) {

    override suspend fun query() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
    }

    /**
     * The value is clamped to the ends of inceptionSpeedRange, then toByte keeps its low 8 bits.
     */
    override suspend fun inceptionSpeed(value: Int) {
        device.send(
            cmd.inceptionSpeed,
            byteArrayOf(value.clamp(inceptionSpeedRange.first, inceptionSpeedRange.last).toByte())
        )
        delay(16)
        query()
    }
}
