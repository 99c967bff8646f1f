/*
 * Describes fine-tuning of attitude per axis: a flow of the current value, its allowed range, and
 * a suspend setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

/**
 * 姿态细调
 * 原理与电机输出调节一致
 */
interface PostureFineTuningFeature : SettingFeature {
    val postureFineTuning: StateFlow<AxisByte>
    val postureFineTuningRange: IntRange
    suspend fun postureFineTuning(axisByte: AxisByte)
}
