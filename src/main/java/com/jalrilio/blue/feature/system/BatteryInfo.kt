/*
 * Battery snapshot; defaults report zero voltage and level, full percent, not charging.
 */
package com.jalrilio.blue.feature.system

data class BatteryInfo(
    val voltage: Int = 0,
    val percent: Float = 1.0f,
    val level: Int = 0,
    val isCharging: Boolean = false
)
