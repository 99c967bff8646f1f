/*
 * Declares the inception speed setting: the current integer value as a flow, its allowed range,
 * and a suspend setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface InceptionSpeedFeature : SettingFeature {

    val inceptionSpeed: StateFlow<Int>

    val inceptionSpeedRange: IntRange

    suspend fun inceptionSpeed(value: Int)
}
