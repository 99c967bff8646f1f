/*
 * Handles recenter replies and system-state reports for this model. recenter sends a request and
 * returns what recenterResult gives, while onFrameAvailable resumes the stored continuation when a
 * reCenter reply arrives.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlin.coroutines.resume

open class M16SystemStateFeatureImpl(device: Device, cmd: Cmd) : SystemStateFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            // Only reply code 2 resumes the waiting caller with true. Clearing the field stops a
            // later reply from resuming it a second time, which would throw.
            cmd.reCenter -> if (frame.content?.first()?.toInt() == 2) {
                continuation?.resume(true)
                continuation = null
            }
            // Codes 2 to 4 map to states; other codes emit nothing.
            cmd.sysState -> when (frame.content?.first()?.toInt()) {
                2 -> systemState.tryEmit(SystemState.NORMAL)
                3 -> systemState.tryEmit(SystemState.SLEEP)
                4 -> systemState.tryEmit(SystemState.ERROR)
            }
        }
    }

    override suspend fun recenter(direction: CenterDirection?): Boolean? {
        // The direction argument is not sent; the payload is always the single byte 1.
        device.send(cmd.reCenter, byteArrayOf(1))
        return recenterResult()
    }
}
