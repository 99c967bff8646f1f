/*
 * Declares the inception smoothness setting: the current integer value as a flow, its allowed
 * range, and a suspend setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface InceptionSmoothnessFeature : SettingFeature {

    val inceptionSmoothness: StateFlow<Int>

    val inceptionSmoothnessRange: IntRange

    suspend fun inceptionSmoothness(value: Int)
}
