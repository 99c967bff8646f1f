/*
 * Overrides automatic adjustment so it sends the autoTune command with no payload; no reply is
 * handled here.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC0AutomaticAdjustmentFeatureImpl(device: Device, cmd: Cmd) :
    AutomaticAdjustmentFeatureImpl(device, cmd) {
    override suspend fun automaticAdjustment() {
        device.send(cmd.autoTune)
    }
}
