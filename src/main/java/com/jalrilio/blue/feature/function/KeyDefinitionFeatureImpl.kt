/*
 * Turns panel frames into KeyDefinition events. Frames with another cmd, no content or an
 * unmatched first byte are ignored.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableSharedFlow

open class KeyDefinitionFeatureImpl(
    device: Device,
    cmd: Cmd
) : ControlFeature(device, cmd), KeyDefinitionFeature {

    /**
     * No replay and no buffer, so emit waits for current subscribers, and events that arrive with
     * none are lost.
     */
    override val keyDefinition: MutableSharedFlow<KeyDefinition> = MutableSharedFlow()

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.panel) return
        val key = frame.content?.firstOrNull() ?: return
        KeyDefinition.values().firstOrNull { it.value == key } // 根据key获取 KeyDefinition
            ?.also { keyDefinition.emit(it) }
    }
}
