/*
 * Setting feature that exposes the inception mode as read-only state, plus a suspend setter.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface InceptionFeature :SettingFeature{
    val inceptionMode:StateFlow<FunctionState>
    suspend fun inceptionMode(function:FunctionState)
}
