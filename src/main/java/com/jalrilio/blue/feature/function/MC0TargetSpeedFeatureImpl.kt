/*
 * Sends the MC0 target speed for all three axes in one frame. The speed is normalized by
 * normalizationSpeedToAxis with 2000.0 and 1000.0. Each axis is then clamped to 1000..2000 and
 * packed as a short.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * mc0 设备
 */
class MC0TargetSpeedFeatureImpl(
    device: Device,
    cmd: Cmd
): TargetSpeedFeatureImpl(device, cmd) {


    override suspend fun setTargetSpeed(speed: AxisShort) {
        speed.normalizationSpeedToAxis(2000.0, 1000.0).let {
            // The Triple holds pan, tilt and roll in that order, so second is tilt and third is
            // roll when the payload is built.
            Triple(
                it.pan.toInt().coerceIn(1000, 2000).toShort(),
                it.tilt.toInt().coerceIn(1000, 2000).toShort(),
                it.roll.toInt().coerceIn(1000, 2000).toShort(),
            )
        }.let {
            // 发送顺序：tilt、roll、pan
            device.send(cmd.targetSpeed, byteArrayOf(
                *it.second.getBytes(),
                *it.third.getBytes(),
                *it.first.getBytes()
            ))
        }
    }
}
