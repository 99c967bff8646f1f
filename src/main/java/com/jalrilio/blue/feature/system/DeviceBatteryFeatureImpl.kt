/*
 * Tracks device battery level by querying voltage and turning replies into a fraction. A query()
 * call sends the query command, and the matching reply frame arrives later through
 * onFrameAvailable, which publishes the result. Detaching resets the flow to the default snapshot.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toUInt8
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

abstract class DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    DeviceBatteryFeature {

    override val batteryInfo by lazy { MutableStateFlow(BatteryInfo()) }
    /**
     * Subclasses may override the range; its span here is 0x348 - 0x294 = 180 steps.
     */
    open val batteryRange = 0x294..0x348
    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.batteryVoltage))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // Frames for other commands are ignored, and a reply with fewer than two content bytes is
        // dropped.
        if (frame.cmd != cmd.batteryVoltage) return
        frame.content?.let {
            if (it.size < 2) return@let
            val percent = it.toBattery()
            // Only percent is filled in; voltage, level and charging keep their defaults.
            batteryInfo.emit(BatteryInfo(percent = percent))
        }
    }

    override fun onDeAttached() {
        batteryInfo.tryEmit(BatteryInfo())
    }

    // Little-endian raw voltage, clamped into batteryRange and mapped to its position there.
    private fun ByteArray.toBattery(): Float {
        // Example: bytes 0x94, 0x02 give 0x294, index 0, so 0.0; bytes 0x48, 0x03 give 0x348,
        // index 180, so 180 / 180 = 1.0.
        val value = this[0].toUInt8() + this[1].toUInt8() * 0x100
        val indexOfValue = batteryRange.indexOf(value.coerceIn(batteryRange))
        return indexOfValue.toFloat() / (batteryRange.last - batteryRange.first)
    }
}
