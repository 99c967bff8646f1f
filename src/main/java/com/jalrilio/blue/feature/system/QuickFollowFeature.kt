/*
 * Setting that exposes the quick-follow FunctionState as a StateFlow, plus a suspend setter.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface QuickFollowFeature : SettingFeature {
    val quickFollow: StateFlow<FunctionState>
    suspend fun quickFollow(function: FunctionState)
}
