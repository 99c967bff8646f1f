/*
 * Sends segmented-mode programs and run commands to the device. `setData` packs a count sub-frame,
 * one config sub-frame per segment and, on firmware 6.5.8 or newer, a trailing cycle flag into one
 * segmented-mode payload. `start`, `stop` and `prepare` send single segmented-mode sub-commands.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import com.jalrilio.blue.feature.system.VersionFeatureImpl

import java.nio.ByteBuffer

internal open class MU0SegmentationControlFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd), SlypodSegmentationControlFeature {

    override suspend fun setData(data: SegmentationData): Boolean {
        // Only 1 to 5 segments are accepted. Otherwise nothing is sent and false is returned.
        if (data.segments.isEmpty() || data.segments.size > 5) return false
        // The whole payload must fit in 512 bytes, or `put` throws `BufferOverflowException`.
        val buffer = ByteBuffer.allocate(512)
        buffer.clear()
        // count sub
        buffer.put(McpCodec.createSub(cmd.slypodSegmentSub.count, byteArrayOf(data.segments.size.toByte())))
        // config sub
        for (segment in data.segments) {
            buffer.put(McpCodec.createSub(cmd.slypodSegmentSub.set, segment.bytes()))
        }

        // Uses the version from the first `VersionFeatureImpl` in the device's features. If that
        // feature or its value is absent, `Version.INVALID` is used.
        val version = (device.features.filterIsInstance<VersionFeatureImpl>().firstOrNull())?.version?.value?: Version.INVALID

        // 判断版本是否不低于 6.5.8 ，不低于6.5.8 支持分布模式循环与单次
        if(version >= Version(6, 5,8)){
            // The flag is 1 for a single run and 0 for a loop.
            buffer.put((if (!data.isCycle) 1 else 0).toByte())
        }

        // `flip` limits reading to the bytes written, so `remaining` equals the payload length.
        buffer.flip()
        val array = ByteArray(buffer.remaining()) {
            buffer.get()
        }

        device.send(cmd.telescopicSegmented, array)

        return true
    }

    override suspend fun start() {
        // Start and stop are written as the raw sub id followed by a 0 byte, without `createSub`.
        device.send(cmd.telescopicSegmented, byteArrayOf(cmd.slypodSegmentSub.start, 0x00))
    }

    override suspend fun stop() {
        device.send(cmd.telescopicSegmented, byteArrayOf(cmd.slypodSegmentSub.stop, 0x00))
    }

    override suspend fun prepare(time: Int) {
        // The time is narrowed to a short, so values outside the short range wrap.
        device.send(
            cmd.telescopicSegmented,
            McpCodec.createSub(cmd.slypodSegmentSub.prepare, time.toShort().bytes)
        )
    }
}
