/*
 * Sends the motor output strength for all three axes to the gimbal handle module, reusing the
 * range from MC4MotorOutputFeatureImpl.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

class M21MotorOutputFeatureImpl(device: Device, cmd: Cmd) :
    MC4MotorOutputFeatureImpl(device, cmd) {
    override suspend fun query() {
        query(cmd.motorOutput, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * Each axis is clamped to motorOutputRange and decremented by one before being packed in roll,
     * tilt, pan order; for example, a value of 10 inside the range is sent as 9.
     */
    override suspend fun motorOutput(value: AxisByte) {
        val roll = clamp(value.roll, motorOutputRange.first, motorOutputRange.last).dec().toByte()
        val tilt = clamp(value.tilt, motorOutputRange.first, motorOutputRange.last).dec().toByte()
        val pan = clamp(value.pan, motorOutputRange.first, motorOutputRange.last).dec().toByte()
        set(cmd.motorOutput, AxisByte(roll, tilt, pan).bytes, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

}
