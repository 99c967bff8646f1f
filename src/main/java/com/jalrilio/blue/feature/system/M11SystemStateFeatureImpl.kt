/*
 * Tracks system state and recentering from incoming frames, and sends global commands to recenter,
 * wake or sleep the device. Frames go to onFrameAvailable: a sysState frame is turned into a
 * SystemState and emitted into systemState, which awake and sleep then read. A reCenter frame
 * resumes the pending continuation, which ends the wait in recenterResult. query asks the device
 * to send a sysState frame.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlin.coroutines.resume

open class M11SystemStateFeatureImpl(device: Device, cmd: Cmd) : SystemStateFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.sysState -> {
                frame.content?.let { content ->
                    var state = SystemState.values().find {
                        when (it) {
                            // FPV and QUICK_FOLLOW are matched against fixed codes rather than
                            // their enum value; every other state matches on its value.
                            SystemState.FPV -> content.first() == 5.toByte()
                            SystemState.QUICK_FOLLOW -> content.first() == 17.toByte()
                            else -> it.value == content.first()
                        }
                    }
                    state?.let {
                        systemState.emit(it)
                    }
                }
            }
            cmd.reCenter -> {
                frame.content?.let { content ->
                    if (content.first() == 3.toByte()) {
                        // Clearing the continuation stops a later reCenter frame from resuming it
                        // a second time, which would throw.
                        continuation?.resume(true)
                        continuation = null
                    }
                }
            }
        }
    }

    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        device.send(
            cmd = cmd.global,
            content = byteArrayOf(if (direction == CenterDirection.BACK) cmd.globalCmd.returnBackward else cmd.globalCmd.returnForward)
        )
        return recenterResult()
    }

    override suspend fun awake() {
        // Wake and sleep send the same sleepAwake command, so the state check keeps this from
        // putting an awake device to sleep.
        if (systemState.value != SystemState.SLEEP) return
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.sleepAwake)
        )
    }

    override suspend fun sleep() {
        // Skipped when already asleep, because sending sleepAwake again would wake the device.
        if (systemState.value == SystemState.SLEEP) return
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.sleepAwake))
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.sysState))
    }
}
