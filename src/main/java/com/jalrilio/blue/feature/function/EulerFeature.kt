/*
 * Declares a setting that exposes the current Euler angles as state and sends a target
 * orientation.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface EulerFeature : SettingFeature {
    val euler: StateFlow<AxisShort>
    suspend fun setTargetEuler(euler: AxisShort)
}
