/*
 * Publishes the position as a float paired with its PositionChannel, and offers a suspend
 * setPosition taking a float.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface SlypodPositionFeature : SettingFeature {

    val position: StateFlow<Pair<PositionChannel, Float>>

    suspend fun setPosition(position: Float)

}
