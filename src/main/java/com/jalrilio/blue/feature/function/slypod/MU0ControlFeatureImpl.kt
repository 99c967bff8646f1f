/*
 * Turns telescopic-control frames from the device into a ControlEntity on a state flow, and
 * encodes ControlEntity values back into outgoing control frames. Incoming frames are split by
 * McpCodec into sub-frames, and each known sub-command sets mode, direction, running state or slow
 * start. control() writes the same sub-commands in reverse, adding the slow-start one only for
 * devices whose VersionFeature reports 6.4.5 or later. query() sends a query command naming
 * telescopicControl.
 */
package com.jalrilio.blue.feature.function.slypod

import android.util.Log

import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.McpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import com.jalrilio.blue.feature.system.VersionFeature

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * MU0 控制功能模块
 */
open class MU0ControlFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    SlypodControlFeature {

    /**
     * Holds a default ControlEntity until the first decoded frame replaces it.
     */
    override val control: MutableStateFlow<ControlEntity> by lazy { MutableStateFlow(ControlEntity()) }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.telescopicControl) {
            // Content shorter than 9 bytes is dropped and nothing is emitted.
            if (frame.content == null || frame.content!!.size < 9) {
                return
            }
            // Fields start from defaults for every frame, so a sub-frame missing from this package
            // yields NONE or false, not the previously emitted value.
            var mode: OperatingMode = OperatingMode.NONE
            var direction: Direction = Direction.NONE

            var state = false
            var slow = false

            val frames = ArrayList<McpFrame>()
            McpCodec.decodePackage(frame.content!!, frames)
            frames.forEach {
                when (it.cmd) {
                    cmd.slypodControlSub.mode -> {
                        if (it.content != null) {
                            // 未知的取值保留之前的模式
                            mode = OperatingMode.entries.firstOrNull { m -> m.value == it.content!!.first() } ?: mode
                        }
                    }

                    cmd.slypodControlSub.direction -> {
                        if (it.content != null) {
                            direction = Direction.entries.firstOrNull { m -> m.value == it.content!!.first() } ?: direction
                        }
                    }

                    cmd.slypodControlSub.state -> {
                        if (it.content != null) {
                            // The byte is compared signed: 1 to 127 gives true, while 0 and bytes
                            // with the high bit set give false.
                            state = it.content!!.first() > 0
                        }
                    }

                    cmd.slypodControlSub.slow -> {
                        if (it.content != null) {
                            slow = it.content!!.first() > 0
                        }
                    }
                }
            }
            Log.i("Feature", "${javaClass.name} [telescopicControl] ------- mode:$mode, direction:$direction")

            // Replaces the whole state with the entity built from this frame alone.
            control.emit(
                ControlEntity(mode, direction, state, slow)
            )
        }
    }

    /**
     * 发送控制数据
     */
    override suspend fun control(data: ControlEntity) {
        // A NONE mode sends nothing at all.
        if (data.mode == OperatingMode.NONE) return
        var content = McpCodec.createSub(cmd.slypodControlSub.mode, byteArrayOf(data.mode.value))
        content += McpCodec.createSub(cmd.slypodControlSub.direction, byteArrayOf(data.direction.value))
        content += McpCodec.createSub(cmd.slypodControlSub.state, byteArrayOf(if (data.isRunning) { 1 } else { 0 }))

        val feature = device.features.firstOrNull { it is VersionFeature } as? VersionFeature
        val version = feature?.version?.value
        // Packs the version into one integer. For example, 6.4.5 gives 393216 + 1024 + 5 = 394245.
        val current = if (version != null) {
            (version.one.toInt() shl 16) or (version.two.toInt() shl 8) or version.three.toInt()
        } else {
            // With no VersionFeature or no version yet, 0 fails the check below, so the slow
            // sub-command is left out.
            0
        }
        val minimum = Version(6, 4, 5)
        if (current >= ((minimum.one.toInt() shl 16) or (minimum.two.toInt() shl 8) or minimum.three.toInt())) {
            // 从6.4.5开始才加入慢启动
            content += McpCodec.createSub(cmd.slypodControlSub.slow, byteArrayOf(if (data.isSlowStart) { 1 } else { 0 }))
        }
        // All sub-commands go out together in one telescopicControl frame.
        device.send(cmd.telescopicControl, content)
    }

    /**
     * 查询
     */
    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.telescopicControl))
    }


}
