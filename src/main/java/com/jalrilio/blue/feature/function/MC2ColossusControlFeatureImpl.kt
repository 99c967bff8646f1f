/*
 * Sets the option ranges and converts colossus frames in both directions. Incoming point frames
 * become ColossusTargetPoint values, and incoming command frames become control states. Both are
 * emitted into the holders inherited from ColossusControlFeatureImpl. sendPoint and
 * colossusControl build the matching outgoing payloads.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toShort
import com.jalrilio.blue.feature.cmd.Cmd

class MC2ColossusControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : ColossusControlFeatureImpl(device, cmd) {

    /**
     * The ranges are inclusive: overlap 30..80 and interval 500..45000, focal length 1..200 gives
     * a list of 200 values, and every SensorType is offered.
     */
    override val overlapRateOptions: IntRange = IntRange(30, 80)

    override val intervalTimeOptions: IntRange = IntRange(500, 45000)

    override val lensFocalLengthOptions: List<Int> = IntRange(1, 200).toList()

    override val sensorTypeOptions: List<SensorType> = SensorType.values().toList()

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.colossusPoint -> {
                frame.content?.let { content ->
                    if (content.size < 7) {
                        return
                    }
                    val index = content.first()
                    // copyOfRange excludes its end, so bytes 1–2 form x, bytes 3–4 form y and
                    // bytes 5–6 form z.
                    val x = content.copyOfRange(1, 3).toShort().toDouble()
                    val y = content.copyOfRange(3, 5).toShort().toDouble()
                    val z = content.copyOfRange(5, 7).toShort().toDouble()
                    val euler = AxisShort(x, y, z)
                    // index.toInt() sign-extends, so index bytes 0x80 and above arrive as negative
                    // numbers.
                    colossusTargetPoint.emit(ColossusTargetPoint(euler, index.toInt()))
                }
            }

            cmd.colossusCmd -> {
                frame.content?.let { content ->
                    val state = FunctionState.values().firstOrNull { it.value == content.first() }
                    if (state != null) {
                        colossusControl.emit(state)
                    }
                }
            }
        }
    }

    override suspend fun sendPoint(point: ColossusTargetPoint) {
        val position = cmd.colossusPoint
        // The outgoing payload mirrors the incoming frame: the index byte followed by the bytes
        // from normalization360ToShort.
        device.send(
            position, byteArrayOf(point.index.toByte()) +
                    point.euler.normalization360ToShort().bytes
        )
    }

    override suspend fun colossusControl(function: FunctionState) {
        // Whatever state is requested, the same CONTROL byte is sent. This method does not set
        // colossusControl itself; that value changes when a colossusCmd frame is handled above.
        if (function == colossusControl.value) return
        device.send(cmd.colossusCmd, byteArrayOf(FunctionState.CONTROL.value))
    }
}
