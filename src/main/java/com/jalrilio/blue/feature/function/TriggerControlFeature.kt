/*
 * Declares a SettingFeature with four trigger slots: once, twice, third and hold. Each slot has a
 * list of options, a StateFlow holding the current choice and a suspend setter. The hold slot uses
 * TriggerHoldFunction, while the other three use TriggerFunction.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface TriggerControlFeature : SettingFeature {
    val triggerOnceOptions: List<TriggerFunction>
    val triggerTwiceOptions: List<TriggerFunction>
    val triggerThirdOptions: List<TriggerFunction>
    val triggerHoldOptions: List<TriggerHoldFunction>
    val triggerOnce: StateFlow<TriggerFunction>
    val triggerTwice: StateFlow<TriggerFunction>
    val triggerThird: StateFlow<TriggerFunction>
    val triggerHold: StateFlow<TriggerHoldFunction>

    suspend fun triggerOnce(function: TriggerFunction)
    suspend fun triggerTwice(function: TriggerFunction)
    suspend fun triggerThird(function: TriggerFunction)
    suspend fun triggerHold(function: TriggerHoldFunction)
}
