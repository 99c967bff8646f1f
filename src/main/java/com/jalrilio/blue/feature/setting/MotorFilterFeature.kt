/*
 * Declares a motor filter setting: a per-axis AxisByte state flow, its allowed integer range, and
 * a suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow
import kotlin.ranges.IntRange

interface MotorFilterFeature: SettingFeature {
    val motorFilter: StateFlow<AxisByte>

    val motorFilterRange: IntRange

    suspend fun motorFilter(value: AxisByte)
}
