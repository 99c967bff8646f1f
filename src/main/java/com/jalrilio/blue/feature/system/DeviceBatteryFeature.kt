/*
 * Settings feature exposing the latest battery snapshot as an observable state flow.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface DeviceBatteryFeature: SettingFeature {
    val batteryInfo: StateFlow<BatteryInfo>
}
