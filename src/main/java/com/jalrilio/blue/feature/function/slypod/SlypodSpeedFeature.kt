/*
 * Holds four nullable speed flows for limit, normal, variable and acceleration speed. setSpeed and
 * querySpeed pick their target with SlypodSpeedType, whose SILENT_SPEED has no matching flow here.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface SlypodSpeedFeature : Feature {

    val speedLimit: StateFlow<Float?>

    val speed: StateFlow<Float?>

    val variableSpeed: StateFlow<Float?>

    val accelerationSpeed: StateFlow<Float?>

    suspend fun setSpeed(mode: SlypodSpeedType, speed: Float)

    suspend fun querySpeed(mode: SlypodSpeedType)

}
