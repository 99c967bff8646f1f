/*
 * Declares a motor output setting: a per-axis AxisByte state flow, its allowed integer range, and
 * a suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow
import kotlin.ranges.IntRange

interface MotorOutputFeature: SettingFeature {
    val motorOutput: StateFlow<AxisByte>

    val motorOutputRange: IntRange

    suspend fun motorOutput(value: AxisByte)

}
