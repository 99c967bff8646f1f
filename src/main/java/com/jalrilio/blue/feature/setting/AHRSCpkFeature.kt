/*
 * Declares an integer setting: its current value as a StateFlow, the allowed range, and a
 * suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface AHRSCpkFeature :SettingFeature{

    val ahrsCpk: StateFlow<Int>

    /**
     * 陀螺仪校准强度范围，[0,100]（包含端点）
     */
    val ahrsOptions: IntRange

    /**
     * 设置陀螺仪校准强度
     */
    suspend fun ahrsCpk(value: Int)
}
