/*
 * Exposes the latest ControlEntity through a nullable StateFlow, plus a suspend control call that
 * takes a new ControlEntity.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface SlypodControlFeature: SettingFeature {

    val control: StateFlow<ControlEntity?>

    suspend fun control(data: ControlEntity)

}
