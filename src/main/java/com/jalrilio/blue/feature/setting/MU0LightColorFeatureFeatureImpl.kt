/*
 * Keeps the light color as an RGB list. The list is updated from frames carrying the telescopic
 * color command and is changed by sending that command with three bytes.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

open class MU0LightColorFeatureFeatureImpl(
    device: Device,
    cmd: Cmd
) : ControlFeature(
    device,
    cmd
), LightColorFeature {

    /**
     * Holds 0, 0, 0 until a reply arrives.
     */
    override val lightColor: MutableStateFlow<List<Int>> by lazy {
        MutableStateFlow(listOf(0, 0, 0))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        val cmd = frame.cmd
        if(cmd == this.cmd.telescopicColor) {
            val content = frame.content ?: return
            // Frames with fewer than three bytes are ignored, and bytes after the third are not
            // read.
            if(content.size < 3) {
                return
            }
            // The mask reads the byte as unsigned, so a byte of -1 becomes 255.
            val rValue = clamp(content[0].toInt() and 0xFF, 0, 0xFF)
            val gValue = clamp(content[1].toInt() and 0xFF, 0, 0xFF)
            val bValue = clamp(content[2].toInt() and 0xFF, 0, 0xFF)
            lightColor.emit(listOf(rValue, gValue, bValue))
        }
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.telescopicColor))
    }

    override suspend fun setLightColor(r: Int, g: Int, b: Int) {
        // toByte keeps only the low eight bits, so 255 is sent as -1 and 256 as 0.
        device.send(cmd.telescopicColor, byteArrayOf(
            r.toByte(),
            g.toByte(),
            b.toByte(),
        ))
    }

}
