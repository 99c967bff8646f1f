/*
 * Declares the follow smoothness setting, offered as both an Int flow and an AxisByte flow, with
 * an integer range and a suspend setter for each form.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface FollowSmoothnessFeature : SettingFeature {

    val followSmoothnessOfInt: StateFlow<Int>

    val followSmoothness: StateFlow<AxisByte>

    /**
     * Integer bounds for the setting, used for both the Int and the AxisByte form.
     */
    val followSmoothnessRange: IntRange

    suspend fun followSmoothness(value: Int)

    suspend fun followSmoothness(value: AxisByte)
}
