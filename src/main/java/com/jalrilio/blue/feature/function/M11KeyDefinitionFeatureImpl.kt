/*
 * Turns incoming frames into key events on the shared keyDefinition flow. Panel frames are matched
 * to a KeyDefinition by its raw value, while zoom frames map fixed codes to add and minus press
 * and release events. Frames with any other command are ignored.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M11KeyDefinitionFeatureImpl(
    device: Device,
    cmd: Cmd
) : KeyDefinitionFeatureImpl(device, cmd) {

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.panel -> {
                // A byte that matches no KeyDefinition value emits nothing, and null or empty
                // content is skipped.
                frame.content?.firstOrNull()?.let { value ->
                    KeyDefinition.values().firstOrNull {
                        value == it.value
                    }?.let { def ->
                        keyDefinition.emit(def)
                    }
                }
            }

            cmd.zoomCmd -> {
                frame.content?.firstOrNull()?.let { value ->
                    keyDefinition.emit(
                        when (value) {
                            // Any byte outside 1 to 4, including 0, emits NONE rather than being
                            // dropped.
                            1.toByte() -> KeyDefinition.ADD_PRESS
                            2.toByte() -> KeyDefinition.ADD_UP
                            3.toByte() -> KeyDefinition.MINUS_PRESS
                            4.toByte() -> KeyDefinition.MINUS_UP
                            else -> KeyDefinition.NONE
                        }
                    )
                }
            }
        }
    }
}
