/*
 * Maps M16 button frames to KeyDefinition events for listeners of keyDefinition. On cameraControl
 * frames, codes 1 to 4 all emit CLICK_CENTER_1, 5 to 10 and -16 map to their own keys, and any
 * other code emits NONE. On triggerClickOne frames, only the byte 1 emits TRIGGER_1. A frame with
 * null or empty content emits nothing.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M16KeyDefinitionFeatureImpl(device: Device, cmd: Cmd) : KeyDefinitionFeatureImpl(device, cmd) {
    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
           cmd.cameraControl -> {
               // firstOrNull means an empty payload is skipped instead of throwing.
               frame.content?.firstOrNull()?.let { value ->
                   when (value) {
                       1.toByte() -> keyDefinition.emit(KeyDefinition.CLICK_CENTER_1)
                       2.toByte() -> keyDefinition.emit(KeyDefinition.CLICK_CENTER_1)
                       3.toByte() -> keyDefinition.emit(KeyDefinition.CLICK_CENTER_1)
                       4.toByte() -> keyDefinition.emit(KeyDefinition.CLICK_CENTER_1)
                       // Press and release arrive as separate codes, so ADD and MINUS each report
                       // both edges.
                       5.toByte() -> keyDefinition.emit(KeyDefinition.ADD_PRESS)
                       6.toByte() -> keyDefinition.emit(KeyDefinition.ADD_UP)
                       7.toByte() -> keyDefinition.emit(KeyDefinition.MINUS_PRESS)
                       8.toByte() -> keyDefinition.emit(KeyDefinition.MINUS_UP)
                       9.toByte() -> keyDefinition.emit(KeyDefinition.CLICK_CENTER_2)
                       10.toByte() -> keyDefinition.emit(KeyDefinition.TRIGGER_3)
                       (-16).toByte() -> keyDefinition.emit(KeyDefinition.TRIGGER_1)
                       else -> keyDefinition.emit(KeyDefinition.NONE)
                   }
               }
           }
           cmd.triggerClickOne -> {
               val value = frame.content?.firstOrNull()
               // A null payload or any byte other than 1 is ignored, so no NONE is emitted here.
               if (value == 1.toByte()) {
                   keyDefinition.emit(KeyDefinition.TRIGGER_1)
               }
           }
        }
    }
}
