/*
 * Somatosensory control based on M13SomatosensoryControlImpl that only replaces the enable call,
 * sending the per-axis flags' bytes unchanged as the somatosensoryEnable payload.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2SomatosensoryControlImpl(
    device: Device,
    cmd: Cmd
) : M13SomatosensoryControlImpl(device, cmd) {
    override suspend fun setSomatosensoryEnable(enable: AxisBoolean) {
        device.send(cmd.somatosensoryEnable, enable.bytes)
    }
}
