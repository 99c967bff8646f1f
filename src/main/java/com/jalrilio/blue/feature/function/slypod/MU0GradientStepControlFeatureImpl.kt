/*
 * Sends gradient-step commands over the telescopicGradientStep channel. Basic data and group data
 * are wrapped with McpCodec.createSub. Clear, start and stop send a raw sub id followed by a zero
 * byte instead. Group data goes out as one frame per group, paced by a delay, so the call suspends
 * for about 32 ms per group.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.delay

/**
 * MU0 私护渐升功能模块
 */
open class MU0GradientStepControlFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    SlypodGradientStepControlFeature {

    /**
     * 设置基础数据
     */
    override suspend fun setBasicData(data: GradientStepBasicData): Boolean {
        val content = McpCodec.createSub(cmd.slypodGradientStepSub.setBasicData, data.bytes)
        device.send(cmd.telescopicGradientStep, content)
        // The result of device.send is not checked, so true only means the frame was handed off.
        return true
    }

    /**
     * 设置分组渐升数据
     */
    override suspend fun setGroupData(data: List<GradientGroupData>): Boolean {
        if (data.isEmpty()) {
            // An empty list sends nothing and reports false.
            return false
        }

        data.forEach {
            val content = McpCodec.createSub(cmd.slypodGradientStepSub.setGroupData, it.bytes)
            // Each group is its own frame, sent in list order.
            device.send(cmd.telescopicGradientStep, content)

            // 每组之间暂停32ms
            delay(32)
        }
        return true
    }

    /**
     * 清除
     */
    override suspend fun clear() {
        // Two bytes are sent: the clear sub id, then 0.
        device.send(cmd.telescopicGradientStep, byteArrayOf(cmd.slypodGradientStepSub.clear, 0))
    }

    /**
     * 准备开始
     */
    override suspend fun prepare(time: Int) {
        // time is narrowed to a Short before encoding, so values outside -32768..32767 wrap.
        device.send(
            cmd.telescopicGradientStep,
            McpCodec.createSub(
                cmd.slypodGradientStepSub.prepare,
                time.toShort().bytes
            )
        )
    }


    /**
     * 启动
     */
    override suspend fun start() {
        device.send(cmd.telescopicGradientStep, byteArrayOf(cmd.slypodGradientStepSub.start, 0))
    }

    /**
     * 暂停
     */
    override suspend fun stop() {
        device.send(cmd.telescopicGradientStep, byteArrayOf(cmd.slypodGradientStepSub.stop, 0))
    }


}
