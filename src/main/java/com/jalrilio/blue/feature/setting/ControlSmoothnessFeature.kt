/*
 * Declares a smoothness setting whose value is an AxisByte, exposed as a StateFlow, with an
 * inclusive bound range and a suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface ControlSmoothnessFeature :SettingFeature {

    val controlSmoothness: StateFlow<AxisByte>

    /**
     * 控制平滑度范围，[0,100]（包含端点）
     */
    val controlSmoothnessOptions: IntRange

    /**
     * 设置控制平滑度
     */
    suspend fun controlSmoothness(value: AxisByte)
}
