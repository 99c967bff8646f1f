/*
 * Settings feature exposing FPV mode state and a suspend call to change it.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface FPVFeature : SettingFeature {
    val fpvMode: StateFlow<FunctionState>
    suspend fun fpvMode(function: FunctionState): Unit
}
