/*
 * Maps each of four trigger gestures (hold, once, twice, third) to a function on the device, and
 * decodes incoming frames into four state flows. It sends a function as its position in that
 * gesture's options list. The options lists are the shared codec: sending and decoding both index
 * into them, so reordering a list changes the bytes on the wire. query asks for all four settings
 * in one frame, and onFrameAvailable updates whichever flow matches the frame's command.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

open class TriggerControlFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    TriggerControlFeature {

    /**
     * Created on first access and holds NONE until a matching frame is decoded; the three flows
     * below follow the same rule.
     */
    override val triggerHold: MutableStateFlow<TriggerHoldFunction> by lazy { MutableStateFlow(
        TriggerHoldFunction.NONE) }
    override val triggerOnce: MutableStateFlow<TriggerFunction> by lazy { MutableStateFlow(
        TriggerFunction.NONE) }
    override val triggerTwice: MutableStateFlow<TriggerFunction> by lazy { MutableStateFlow(
        TriggerFunction.NONE) }
    override val triggerThird: MutableStateFlow<TriggerFunction> by lazy { MutableStateFlow(
        TriggerFunction.NONE) }

    /**
     * Only five of the nine hold functions are offered, and list order is the byte value, so
     * ALL_LOCK is 2.
     */
    override val triggerHoldOptions = listOf(
        TriggerHoldFunction.NONE,
        TriggerHoldFunction.PAN_AND_TILT,
        TriggerHoldFunction.ALL_LOCK,
        TriggerHoldFunction.QUICK_FOLLOW,
        TriggerHoldFunction.FPV,
    )
    override val triggerOnceOptions = listOf(
        TriggerFunction.NONE,
        TriggerFunction.SHUTTER,
        TriggerFunction.FOCUS
    )

    /**
     * Same entries and order as triggerThirdOptions, so both gestures encode a function with the
     * same byte.
     */
    override val triggerTwiceOptions = listOf(
        TriggerFunction.NONE,
        TriggerFunction.RECENTER,
        TriggerFunction.SELFIE
    )
    override val triggerThirdOptions = listOf(
        TriggerFunction.NONE,
        TriggerFunction.RECENTER,
        TriggerFunction.SELFIE
    )

    override suspend fun triggerHold(function: TriggerHoldFunction) {
        // For example, triggerHold(QUICK_FOLLOW) sends the single byte 3.
        device.send(cmd.triggerFunctionHold,
            byteArrayOf(triggerHoldOptions.indexOf(function).toByte()))
    }

    override suspend fun triggerOnce(function: TriggerFunction) {
        device.send(cmd.triggerFunctionOnce,
            byteArrayOf(triggerOnceOptions.indexOf(function).toByte()))
    }

    override suspend fun triggerTwice(function: TriggerFunction) {
        device.send(cmd.triggerFunctionTwice,
            byteArrayOf(triggerTwiceOptions.indexOf(function).toByte()))
    }

    override suspend fun triggerThird(function: TriggerFunction) {
        device.send(cmd.triggerFunctionThird,
            byteArrayOf(triggerThirdOptions.indexOf(function).toByte()))
    }
    override suspend fun query() {
        // One frame carries all four command codes as its content, the same codes onFrameAvailable
        // matches on.
        device.send(cmd.queryCmd, byteArrayOf(cmd.triggerFunctionHold, cmd.triggerFunctionOnce, cmd.triggerFunctionTwice,
            cmd.triggerFunctionThird))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // The first content byte is the position in the matching options list.
        when(frame.cmd) {
            cmd.triggerFunctionHold -> {
                frame.content?.let { bytes ->
                    val index = bytes.firstOrNull()?.toInt() ?: return@let
                    triggerHoldOptions.getOrNull(index)?.let { triggerHold.emit(it) }
                }
            }
            cmd.triggerFunctionOnce -> {
                frame.content?.let { bytes ->
                    val index = bytes.firstOrNull()?.toInt() ?: return@let
                    triggerOnceOptions.getOrNull(index)?.let { triggerOnce.emit(it) }
                }
            }
            cmd.triggerFunctionTwice -> {
                frame.content?.let { bytes ->
                    val index = bytes.firstOrNull()?.toInt() ?: return@let
                    triggerTwiceOptions.getOrNull(index)?.let { triggerTwice.emit(it) }
                }
            }
            cmd.triggerFunctionThird -> {
                frame.content?.let { bytes ->
                    val index = bytes.firstOrNull()?.toInt() ?: return@let
                    triggerThirdOptions.getOrNull(index)?.let { triggerThird.emit(it) }
                }
            }
        }
    }
}
