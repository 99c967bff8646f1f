/*
 * Sends the inherited panorama control's start/stop, status query and parameters to the
 * GIMBAL_HANDLE module. Parameters go out as five separate writes, each turned into the byte form
 * its command takes.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M21ColossusControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC4ColossusControlFeatureImpl(device, cmd) {

    /**
     * setColossusParam clamps intervalTime into 500..10000 before encoding it, so 20000 is sent as
     * 10000 and 100 is sent as 500.
     */
    override val intervalTimeOptions: IntRange = 500..10 * 1000

    override suspend fun colossusControl(function: FunctionState) {
        // No write happens when colossusControl already holds the requested state. START is sent
        // as 1, and any other state is sent as 2.
        if (colossusControl.value == function) return
        set(
            cmd.panoramaState,
            byteArrayOf(
                if (function == FunctionState.START) {
                    1
                } else {
                    2
                }
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun queryStatus() {
        query(cmd.panoramaState, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * The writes go in a fixed order: horizontal increment, horizontal count, vertical increment,
     * vertical count, then stay time. Degrees are clamped to 0..255 and 0..180 so each fits one
     * byte.
     */
    override suspend fun setColossusParam(param: ColossusParam) {
        set(
            cmd.panoramaHorizontalInc,
            byteArrayOf(
                param.horizontalDegree.clamp(0, 255).toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
        delay(50)
        set(
            cmd.panoramaHorizontalNum,
            byteArrayOf(
                param.horizontalNum.toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
        delay(50)
        set(
            cmd.panoramaVerticalInc,
            byteArrayOf(
                param.verticalDegree.clamp(0, 180).toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
        delay(50)
        set(
            cmd.panoramaVerticalNum,
            byteArrayOf(
                param.verticalNum.toByte()
            ),
            GcpFrame.Module.GIMBAL_HANDLE
        )
        delay(50)
        set(
            cmd.panoramaStayTime,
            param.intervalTime.clamp(intervalTimeOptions.first, intervalTimeOptions.last).bytes,
            GcpFrame.Module.GIMBAL_HANDLE
        )

    }
}
