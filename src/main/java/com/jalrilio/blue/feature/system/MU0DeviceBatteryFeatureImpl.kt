/*
 * Requests battery status with the generic query command and decodes the reply, a package of
 * sub-frames, into one BatteryInfo emitted on batteryInfo per reply.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.McpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MU0DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) : DeviceBatteryFeatureImpl(device, cmd) {
    override suspend fun query() {
        // The battery command byte travels as the payload of queryCmd, while the handler below
        // matches replies by batteryInfo as the frame's own cmd.
        device.send(cmd.queryCmd, byteArrayOf(cmd.batteryInfo))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.batteryInfo) return
        frame.content?.let {
            // Content shorter than 6 bytes is dropped without emitting, so batteryInfo keeps its
            // previous value.
            if (it.size < 6) return
            // Content is a package of sub-frames: 0x01 carries the power percentage, 0x02 the charging flag
            val frames = mutableListOf<McpFrame>()
            McpCodec.decodePackage(it, frames)
            var charging = false
            var power = 0F
            for (item in frames) {
                when (item.cmd) {
                    0x01.toByte() -> {
                        // Percent is a fraction: a raw byte of 75 gives 0.75; if this sub-frame is
                        // absent, 0 is emitted.
                        item.content?.let { c->
                            power = c.first() / 100F
                        }
                    }
                    0x02.toByte() -> {
                        item.content?.let { c->
                            charging = c.first().toInt() != 0
                        }
                    }
                    else -> {
                        // Sub-frames with any other command are skipped.
                        continue
                    }
                }
            }
            batteryInfo.emit(
                BatteryInfo(
                percent = power,
                isCharging = charging
            )
            )
        }
    }

}
