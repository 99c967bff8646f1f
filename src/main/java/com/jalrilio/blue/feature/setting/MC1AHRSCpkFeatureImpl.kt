/*
 * ahrsCpk writes a single byte clamped to 0..100, so 150 is sent as 100. query sends queryCmd
 * carrying the ahrsCpk command byte as its payload.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

class MC1AHRSCpkFeatureImpl(device: Device, cmd: Cmd) : AHRSCpkFeatureImpl(device, cmd) {

    override suspend fun ahrsCpk(value: Int) {
        device.send(
            cmd.ahrsCpk,
            byteArrayOf(clamp(value, 0, 100).toByte())
        )
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.ahrsCpk))
    }
}
