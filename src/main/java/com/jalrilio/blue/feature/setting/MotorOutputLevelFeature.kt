/*
 * Describes motor output as named preset levels: a flow of the current level, the selectable
 * options, a numeric range, a setter, and conversions both ways between presets and per-axis
 * values.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

/**
 * 电机输出大小
 */
interface MotorOutputLevelFeature : SettingFeature {
    val motorOutputLevel: StateFlow<MotorPowerLevel>

    val motorOutputLevelOptions: List<MotorPowerLevel>

    val motorOutputLevelRange: IntRange

    suspend fun motorOutputLevel(level: MotorPowerLevel)

    // AxisByte 转为 MotorPowerLevel,是否匹配,不匹配 CUSTOM
    fun AxisByte.toLevel(): MotorPowerLevel

    fun MotorPowerLevel.toAxisByte(): AxisByte
}
