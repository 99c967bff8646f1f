/*
 * Holds the fine-tuning value in a flow that starts from a default AxisByte. query asks the device
 * for the value by sending the query command with the attitude tuning byte. The range and the
 * setter are left for subclasses to supply.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 姿态细调
 * 原理与电机输出调节一致
 */
abstract class PostureFineTuningFeatureImpl(
    device: Device, cmd: Cmd
) : ControlFeature(device, cmd), PostureFineTuningFeature {

    override val postureFineTuning: MutableStateFlow<AxisByte> by lazy {
        MutableStateFlow(AxisByte())
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.attitudeTuning))
    }
}
