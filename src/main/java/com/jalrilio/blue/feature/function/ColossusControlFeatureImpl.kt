/*
 * Base class for the colossus control feature. It holds the current function state and target
 * point as state flows, and it reports empty option sets. When the feature is detached, it resets
 * the function state to NONE.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

abstract class ColossusControlFeatureImpl constructor(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd), ColossusControlFeature {

    /**
     * Created by lazy on first access and starting at NONE. onDeAttached reads it, so detaching
     * creates it if nothing has touched it yet.
     */
    override val colossusControl: MutableStateFlow<FunctionState> by lazy {
        MutableStateFlow(FunctionState.NONE)
    }
    override val colossusTargetPoint: MutableStateFlow<ColossusTargetPoint> by lazy {
        MutableStateFlow(ColossusTargetPoint())
    }

    /**
     * Empty ranges and lists mean no choices are offered. Subclasses can still override these,
     * because override members stay open.
     */
    override val intervalTimeOptions: IntRange = IntRange.EMPTY
    override val overlapRateOptions: IntRange = IntRange.EMPTY
    override val lensFocalLengthOptions: List<Int> = emptyList()
    override val sensorTypeOptions: List<SensorType> = emptyList()
    override val photoAspectRatioOptions: List<PhotoAspectRatio> = emptyList()

    override suspend fun queryStatus() {
    }

    override suspend fun colossusControl(function: FunctionState) {
    }

    override suspend fun setColossusParam(param: ColossusParam) {

    }

    override suspend fun sendPoint(point: ColossusTargetPoint) {
    }

    override fun onDeAttached() {
        // tryEmit on a MutableStateFlow never suspends and always succeeds, so the state is NONE
        // as soon as this returns.
        colossusControl.tryEmit(FunctionState.NONE)
    }
}
