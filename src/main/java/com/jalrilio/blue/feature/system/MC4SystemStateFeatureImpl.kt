/*
 * Tracks sleep state from sysState reply frames and sends global commands for sleep, wake and
 * recentering; the sleep and awake guards depend on systemState having been set by an earlier
 * query or frame.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4SystemStateFeatureImpl(device: Device, cmd: Cmd) :
    SystemStateFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.sysState) {
            frame.content?.let {
                val sleep = it.first() == 1.toByte()
                systemState.emit(if (sleep) SystemState.SLEEP else SystemState.NORMAL)
            }
        }
    }

    override suspend fun query() {
        query(cmd.sysState)
    }

    override suspend fun sleep() {
        if (systemState.value == SystemState.SLEEP) return
        // Sleep and awake send the same sleepAwake byte; only the guard on the current state tells
        // them apart.
        notify(cmd.global, byteArrayOf(cmd.globalCmd.sleepAwake))
    }

    override suspend fun awake() {
        if (systemState.value == SystemState.NORMAL) return
        notify(cmd.global, byteArrayOf(cmd.globalCmd.sleepAwake))
    }

    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        // Only BACK selects returnBackward; any other direction, including null, sends
        // returnForward, and null is returned because no result is awaited.
        notify(
            cmd.global,
            byteArrayOf(
                if (direction == CenterDirection.BACK)
                    cmd.globalCmd.returnBackward
                else
                    cmd.globalCmd.returnForward
            )
        )
        return null
    }
}
