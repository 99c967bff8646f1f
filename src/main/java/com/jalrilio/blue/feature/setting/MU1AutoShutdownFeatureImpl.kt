/*
 * Reports and sets the auto-shutdown time as an Int carried in four bytes under the auto shutdown
 * command, and offers thirteen choices in ten-minute steps.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.feature.cmd.Cmd

class MU1AutoShutdownFeatureImpl(
    device: Device,
    cmd: Cmd
) : AutoShutdownFeatureImpl(device, cmd) {

    /**
     * 60 * 1000 * 10 = 600,000, which is ten minutes in milliseconds.
     */
    private val tenMinutes = 60 * 1000 * 10

    /**
     * Gives 0, 600,000 and so on, up to 12 * 600,000 = 7,200,000.
     */
    override val autoShutdownOptions: List<Int> = (0..12).toList().map {
        it * tenMinutes
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        val cmd = frame.cmd
        if(cmd != this.cmd.autoShutdown) {
            return
        }
        val content = frame.content ?: return
        // Replies shorter than four bytes are dropped before conversion.
        if(content.size < 4) {
            return
        }
        autoShutdown.emit(content.toInt())
    }

    override suspend fun autoShutdown(time: Int) {
        device.send(cmd.autoShutdown, time.bytes)
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.autoShutdown))
    }
}
