/*
 * Reads and writes per-axis manual position mode. A frame answering cmd.requestParams holds one
 * flag byte each for roll, tilt and pan at content indices 36 to 38, read as enabled when
 * positive. A write sends three cmd.manualPosEnable commands, each an axis index (0 roll, 1 tilt,
 * 2 pan) followed by 1 or 0. Each command is followed by a 50 ms pause.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

internal class MC0ManualPositionModeFeatureImpl(device: Device, cmd: Cmd) :
    ManualPositionModeFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) return
        frame.content?.apply {
            if (size < 39) return
            // Bytes are signed, so a raw value of 0x80 or higher counts as disabled.
            val roll = get(36) > 0
            val tilt = get(37) > 0
            val pan = get(38) > 0
            manualPositionMode.emit(AxisBoolean(roll, tilt, pan))
        }
    }

    override suspend fun manualPositionMode(mode: AxisBoolean) {
        val roll = mode.roll
        val tilt = mode.tilt
        val pan = mode.pan
        //启用|关闭横向手动
        val rollAxis = 0
        device.send(
            cmd.manualPosEnable, byteArrayOf(
                rollAxis.toByte(),
                (if (roll) 1 else 0).toByte()
            )
        )
        delay(50)
        //启用|关闭纵向手动
        val tiltAxis = 1
        device.send(
            cmd.manualPosEnable, byteArrayOf(
                tiltAxis.toByte(),
                (if (tilt) 1 else 0).toByte()
            )
        )
        delay(50)
        //启用|关闭旋转手动
        val panAxis = 2
        device.send(
            cmd.manualPosEnable, byteArrayOf(
                panAxis.toByte(),
                (if (pan) 1 else 0).toByte()
            )
        )
        // This final pause keeps any later send from the same coroutine at least 50 ms after the
        // pan command.
        delay(50)
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }

}
