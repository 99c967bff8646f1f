/*
 * Turns panel frames from the device into KeyDefinition events for the M17, replacing the
 * inherited frame handler. A frame on cmd.panel carries a key code in its first byte and an event
 * code in its second. Both codes are looked up in GCPKeyDefinition and GCPEventDefinition, and the
 * pair is mapped to one value emitted on the inherited keyDefinition. Frames on other commands are
 * ignored.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class M17KeyDefinitionFeatureImpl(
    device: Device,
    cmd: Cmd
) : KeyDefinitionFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.panel -> {
                val value = frame.content ?: return
                // Fewer than two bytes leaves the event code missing, so the frame is dropped
                // before value[1] is read.
                if (value.size < 2) {
                    return
                }

                // A byte that matches no entry gives null, which reaches the else branches and
                // emits NONE.
                val keyDefinition = GCPKeyDefinition.values().find { value.first() == it.value }
                val eventDefinition = GCPEventDefinition.values().find { value[1] == it.value }

                // The qualified this reaches the class property, which the local keyDefinition
                // shadows.
                this@M17KeyDefinitionFeatureImpl.keyDefinition.emit(
                    when (keyDefinition) {
                        GCPKeyDefinition.DOWN -> {
                            when (eventDefinition) {
                                GCPEventDefinition.ONE -> KeyDefinition.CLICK_DOWN_1
                                GCPEventDefinition.TWICE -> KeyDefinition.CLICK_DOWN_2
                                else -> KeyDefinition.NONE
                            }
                        }

                        // Holds map only on left and right: for example, LEFT with HOLD_START
                        // emits MINUS_PRESS and LEFT with HOLD_STOP emits MINUS_UP.
                        GCPKeyDefinition.LEFT -> {
                            when (eventDefinition) {
                                GCPEventDefinition.ONE -> KeyDefinition.CLICK_LEFT_1
                                GCPEventDefinition.TWICE -> KeyDefinition.CLICK_LEFT_2
                                GCPEventDefinition.HOLD_START -> KeyDefinition.MINUS_PRESS
                                GCPEventDefinition.HOLD_STOP -> KeyDefinition.MINUS_UP
                                else -> KeyDefinition.NONE
                            }
                        }

                        GCPKeyDefinition.RIGHT -> {
                            when (eventDefinition) {
                                GCPEventDefinition.ONE -> KeyDefinition.CLICK_RIGHT_1
                                GCPEventDefinition.TWICE -> KeyDefinition.CLICK_RIGHT_2
                                GCPEventDefinition.HOLD_START -> KeyDefinition.ADD_PRESS
                                GCPEventDefinition.HOLD_STOP -> KeyDefinition.ADD_UP
                                else -> KeyDefinition.NONE
                            }
                        }

                        GCPKeyDefinition.UP -> {
                            when (eventDefinition) {
                                GCPEventDefinition.ONE -> KeyDefinition.CLICK_UP_1
                                GCPEventDefinition.TWICE -> KeyDefinition.CLICK_UP_2
                                // TRIPLE is handled only on the up key; on any other key it emits
                                // NONE.
                                GCPEventDefinition.TRIPLE -> KeyDefinition.CLICK_UP_3
                                else -> KeyDefinition.NONE
                            }
                        }

                        else -> KeyDefinition.NONE
                    }
                )
            }

            else -> {}
        }
    }
}
