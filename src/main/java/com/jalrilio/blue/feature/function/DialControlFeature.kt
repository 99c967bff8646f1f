/*
 * Declares a boolean dial habit setting, exposed as read-only state and changed through a
 * suspending setter.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface DialControlFeature : SettingFeature {
    val dialHabit :StateFlow<Boolean>
    suspend fun setDialHabit(habit:Boolean)
}
