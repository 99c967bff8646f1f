/*
 * Base for the magic feature. Both flows start false, and the setters and speedControl do nothing
 * here. Only magicState is updated, and only from incoming frames.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Desc: 魔棍相关
 */
abstract class MagicFeatureImpl(
    device: Device,
    cmd: Cmd
) : ControlFeature (device, cmd), MagicFeature {

    override val magicMode: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow(false)
    }

    override val magicState: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow(false)
    }

    override suspend fun magicMode(isOpen: Boolean) {

    }

    override suspend fun magicState(isOpen: Boolean) {

    }

    override suspend fun speedControl(axisShort: AxisShort, filter: Int) {

    }

    /**
     * Frames with any other command or with no content are ignored; a first content byte of 1
     * emits true, and any other value emits false.
     */
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.magicCommand) return

        val content = frame.content ?: return

        val value = content.first()

        magicState.emit(value == 1.toByte())
    }
}
