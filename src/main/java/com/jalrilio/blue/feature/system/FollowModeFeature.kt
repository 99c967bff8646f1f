/*
 * Settings feature exposing the current follow mode, the selectable modes and a suspend setter.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface FollowModeFeature : SettingFeature {
    val followMode: StateFlow<FollowMode>
    val followModeOptions: List<FollowMode>
    suspend fun followMode(mode: FollowMode)
}
