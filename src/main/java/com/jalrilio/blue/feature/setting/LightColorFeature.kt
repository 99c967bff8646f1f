/*
 * Declares a setting that exposes the light color as a list of integers, set from separate r, g
 * and b values.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

/**
 * Light Color
 */
interface LightColorFeature : SettingFeature {

  val lightColor: StateFlow<List<Int>>

  suspend fun setLightColor(r: Int, g: Int, b: Int)
}
