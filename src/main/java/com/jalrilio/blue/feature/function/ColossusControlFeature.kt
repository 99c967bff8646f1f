/*
 * Declares a control feature that exposes function state and a target point as state flows, with
 * suspend calls for commands and parameters. It also provides the sensor, lens and aspect ratio
 * options, plus the allowed ranges for interval and overlap.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.Feature
import kotlinx.coroutines.flow.StateFlow

interface ColossusControlFeature : Feature {
    val colossusControl: StateFlow<FunctionState>
    suspend fun colossusControl(function: FunctionState)
    val colossusTargetPoint: StateFlow<ColossusTargetPoint>
    /**
     * The point passed here is sent out; colossusTargetPoint holds the current point for
     * observers.
     */
    suspend fun sendPoint(point:ColossusTargetPoint)
    val sensorTypeOptions: List<SensorType>
    val lensFocalLengthOptions: List<Int>
    val photoAspectRatioOptions: List<PhotoAspectRatio>
    val intervalTimeOptions: IntRange
    val overlapRateOptions: IntRange
    suspend fun setColossusParam(param: ColossusParam)
    suspend fun queryStatus()
}
