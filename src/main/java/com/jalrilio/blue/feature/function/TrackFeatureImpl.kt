/*
 * A base for TrackFeature on top of ControlFeature that keeps track state and speed in
 * MutableStateFlows and fixes the speed range. controlTrack and trackTargetLocation are left to
 * subclasses, and detaching marks tracking as ended.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class TrackFeatureImpl(
    device: Device,
    cmd: Cmd
) : ControlFeature(device, cmd),
    TrackFeature {

    /**
     * Starts at NONE and is created on first access, so subclasses can emit into it.
     */
    override val trackState: MutableStateFlow<FunctionState> by lazy {
        MutableStateFlow(FunctionState.NONE)
    }

    override val trackSpeed: MutableStateFlow<Int> by lazy {
        MutableStateFlow(0)
    }
    /**
     * The range is inclusive, so it runs from 0 to 100.
     */
    override val speedRange: IntRange = 0..100
    override suspend fun querySpeed() {

    }

    override suspend fun trackSpeed(speed: Int) {

    }

    override fun onDeAttached() {
        super.onDeAttached()
        // tryEmit on a MutableStateFlow always succeeds without suspending, so END is set right
        // after the parent's detach steps.
        trackState.tryEmit(FunctionState.END)
    }
}
