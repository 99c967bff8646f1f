/*
 * Sends an AHRS cpk offset, clamped to -30..30, to M16 devices, and queries it by sending the
 * ahrsCpk code on queryCmd.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

class M16AHRSCpkFeatureImpl(
    device: Device,
    cmd: Cmd
) : AHRSCpkFeatureImpl(device, cmd) {

    override val ahrsOptions = -30..30

    /**
     * toByte keeps negative values in two's complement, so -30 goes out as 0xE2.
     */
    override suspend fun ahrsCpk(value: Int) {
        device.send(
            cmd.ahrsCpk,
            byteArrayOf(value.clamp(-30, 30).toByte())
        )
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.ahrsCpk))
    }
}
