/*
 * Syncs the MC0 per-axis somatosensory enable flags and smoothness with the device. queryAll sends
 * requestParams, and the reply reaches onFrameAvailable, which emits the flags into
 * somatosensoryEnable and the smoothness, scaled by ten, into somatosensorySmooth. Each setter
 * sends one frame per axis in roll, tilt, pan order, with a 50 ms pause after every frame.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.bytes
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toFloat
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

/**
 * mc0 设备
 */
class MC0SomatosensoryControlImpl(
    device: Device,
    cmd: Cmd
) : SomatosensoryControlImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {

            cmd.requestParams -> {
                // Replies under 36 bytes are dropped. Enable flags come from bytes 21 to 23, and
                // any positive value counts as on; the three smoothness floats fill bytes 24 to 35.
                frame.content?.takeIf { it.size >= 36 }?.let {

                    somatosensoryEnable.emit(
                        AxisBoolean(
                            roll = it[21] > 0,
                            tilt = it[22] > 0,
                            pan = it[23] > 0
                        )
                    )

                    // Each 4-byte float is multiplied by 10 and truncated toward zero before
                    // narrowing to a byte, so 1.57 becomes 15.7 and then 15.
                    val rollValue = (it.copyOfRange(24, 28).toFloat() * 10.0f).toInt().toByte()
                    val tiltValue = (it.copyOfRange(28, 32).toFloat() * 10.0f).toInt().toByte()
                    val panValue = (it.copyOfRange(32, 36).toFloat() * 10.0f).toInt().toByte()

                    somatosensorySmooth.emit(
                        AxisByte(
                            roll = rollValue, tilt = tiltValue, pan = panValue
                        )
                    )
                }
            }

        }
    }


    override suspend fun setSomatosensoryEnable(enable: AxisBoolean) {
        // Each frame carries the axis index (0 roll, 1 tilt, 2 pan), then 1 for on or 0 for off.
        device.send(cmd.somatosensoryEnable, byteArrayOf(0x00, if (enable.roll) 1 else 0))
        delay(50)
        device.send(cmd.somatosensoryEnable, byteArrayOf(0x01, if (enable.tilt) 1 else 0))
        delay(50)
        device.send(cmd.somatosensoryEnable, byteArrayOf(0x02, if (enable.pan) 1 else 0))
        delay(50)
    }

    override suspend fun setSomatosensorySmooth(value: AxisByte) {

        // This reverses the reply scaling, so a byte of 15 becomes 1.5f. The float's bytes follow
        // the axis index in each frame.
        val rollValue = value.roll / 10.0f
        val tiltValue = value.tilt / 10.0f
        val panValue = value.pan / 10.0f

        device.send(cmd.somatosensorySmoothness, byteArrayOf(0x00, *rollValue.bytes()))
        delay(50)
        device.send(cmd.somatosensorySmoothness, byteArrayOf(0x01, *tiltValue.bytes()))
        delay(50)
        device.send(cmd.somatosensorySmoothness, byteArrayOf(0x02, *panValue.bytes()))
        delay(50)
    }


    override suspend fun queryAll() {
        device.send(cmd.requestParams)
    }


}
