/*
 * Motor output presets; CUSTOM covers any per-axis values matching no preset.
 */
package com.jalrilio.blue.feature.setting

enum class MotorPowerLevel {
    ULTRA_LIGHT, LIGHT, MEDIUM, HEAVY, ULTRA_HEAVY, CUSTOM;
}
