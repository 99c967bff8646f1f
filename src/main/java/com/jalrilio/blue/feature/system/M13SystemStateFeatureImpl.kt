/*
 * System-state variant that keeps the M11 frame handling, sleep, wake and query logic. It
 * overrides recenter to send the backward or forward return command and then return
 * recenterResult().
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M13SystemStateFeatureImpl(device: Device, cmd: Cmd) :
    M11SystemStateFeatureImpl(device, cmd) {


    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        device.send(
            cmd = cmd.global,
            content = byteArrayOf(if (direction == CenterDirection.BACK) cmd.globalCmd.returnBackward else cmd.globalCmd.returnForward)
        )
        return recenterResult()
    }
}
