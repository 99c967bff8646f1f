/*
 * Declares a setting that exposes per-axis manual-position sensitivity as a read-only state flow,
 * with an allowed range and a suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow
import kotlin.ranges.IntRange

interface ManualPositionSensitivityFeature : SettingFeature {
    val manualPositionSensitivity: StateFlow<AxisByte>

    val manualPositionSensitivityRange: IntRange

    suspend fun manualPositionSensitivity(value: AxisByte)
}
