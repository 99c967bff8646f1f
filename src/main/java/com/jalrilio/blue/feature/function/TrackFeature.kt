/*
 * Declares a tracking Feature with StateFlows for track state and speed and a speed range. It has
 * suspend calls to start or stop tracking, send a target x/y with a rotation, and query or set the
 * speed.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.Feature
import kotlinx.coroutines.flow.StateFlow

interface TrackFeature : Feature {

    val trackState: StateFlow<FunctionState>

    val trackSpeed: StateFlow<Int>

    val speedRange: IntRange

    suspend fun controlTrack(isStart: Boolean)

    suspend fun trackTargetLocation(x: Float, y: Float, rotate: Int)

    suspend fun querySpeed()

    suspend fun trackSpeed(speed: Int)
}
