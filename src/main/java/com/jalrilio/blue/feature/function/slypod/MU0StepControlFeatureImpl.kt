/*
 * Sends step-mode control under the telescopic step command, with a sub-command byte first.
 * setData and prepare build their payload through McpCodec.createSub, while start and stop send
 * just the sub byte followed by a zero.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

open class MU0StepControlFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), SlypodStepControlFeature {
    override suspend fun setData(data: StepBasicData): Boolean {
        val bs = McpCodec.createSub(cmd.slypodStepSub.set, data.bytes)
        device.send(cmd.telescopicStep, bs)
        // Returns true once send returns, without checking any reply.
        return true
    }

    override suspend fun start() {
        device.send(cmd.telescopicStep, byteArrayOf(cmd.slypodStepSub.start, 0))
    }

    override suspend fun stop() {
        device.send(cmd.telescopicStep, byteArrayOf(cmd.slypodStepSub.stop, 0))
    }

    override suspend fun prepare(time: Int) {
        // The time is truncated to a Short, so values outside the Short range wrap.
        val size = time.toShort()
        device.send(cmd.telescopicStep, McpCodec.createSub(cmd.slypodStepSub.prepare, size.getBytes()))
    }
}
