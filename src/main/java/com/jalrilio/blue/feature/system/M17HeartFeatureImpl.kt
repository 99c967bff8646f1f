/*
 * Sends the heartbeat by issuing the heart command without passing any content.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M17HeartFeatureImpl(device: Device, cmd: Cmd) : HeartFeatureImpl(device, cmd) {

    override suspend fun sendHeart() {
        cmd(cmd.heart)
    }

}
