/*
 * Tracks system state from two kinds of incoming frames, sysState and reCenter, which both feed
 * the shared systemState flow, and sends sleep and recenter requests. query asks only for
 * sysState. A recenter frame emits RECENTER when its first byte is 0x01 and NORMAL otherwise.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M17SystemStateFeatureImpl(device: Device, cmd: Cmd) :
    SystemStateFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.sysState) {
            val value = frame.content?.first() ?: return
            // For example, 0x02 gives NORMAL, while 0x00 or 0x03 give ERROR.
            val state = when (value) {
                0x01.toByte() -> SystemState.SLEEP
                0x02.toByte() -> SystemState.NORMAL
                else -> SystemState.ERROR
            }
            systemState.emit(state)
        } else if (frame.cmd == cmd.reCenter) {
            val value = frame.content?.first() ?: return
            systemState.emit(if (value == 0x01.toByte()) SystemState.RECENTER else SystemState.NORMAL)
        }
    }

    override suspend fun query() {
        cmd(cmd.queryCmd, byteArrayOf(cmd.sysState))
    }

    override suspend fun sleep() {
        // The same code that a sysState frame reports as SLEEP.
        set(cmd = cmd.sysState, content = byteArrayOf(0x01))
    }

    // The result of the recenter is not reported for this device
    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        set(cmd = cmd.reCenter)
        return null
    }


}
