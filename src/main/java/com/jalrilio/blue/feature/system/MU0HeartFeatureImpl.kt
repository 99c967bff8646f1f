/*
 * sendHeart sends the heart byte as one global command, with no state kept and no reply handled.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MU0HeartFeatureImpl(device: Device, cmd: Cmd) : HeartFeatureImpl(device, cmd) {

    override suspend fun sendHeart() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.heart))
    }
}
