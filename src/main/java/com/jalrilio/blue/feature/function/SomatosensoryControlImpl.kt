/*
 * Abstract base that implements SomatosensoryControlFeature on top of ControlFeature and backs
 * each exposed StateFlow with a lazily created MutableStateFlow. The setters and queries have
 * empty bodies for subclasses to override. Because the overrides keep the mutable type, subclasses
 * can write device replies into the flows.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

abstract class SomatosensoryControlImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    SomatosensoryControlFeature {



    /**
     * Kotlin lazy uses synchronized initialization by default, so concurrent first reads share one
     * flow; later readers see its current value.
     */
    override val somatosensoryEnable: MutableStateFlow<AxisBoolean> by lazy { MutableStateFlow(AxisBoolean()) }

    override val somatosensorySmooth: MutableStateFlow<AxisByte> by lazy { MutableStateFlow(AxisByte()) }

    override val somatosensorySmoothOfInt: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    /**
     * Holds FunctionState.NONE until some code assigns a value.
     */
    override val somatosensoryControl: MutableStateFlow<FunctionState> by lazy { MutableStateFlow(FunctionState.NONE) }

    override val somatosensoryEuler: MutableStateFlow<AxisShort> by lazy { MutableStateFlow(AxisShort()) }

    override suspend fun setSomatosensorySmooth(value: AxisByte) {
    }

    override suspend fun setSomatosensorySmooth(value: Int){
    }

    override suspend fun somatosensoryControl(state: FunctionState) {
    }

    override suspend fun setSomatosensoryEuler(value: AxisShort) {
    }

    override suspend fun setSomatosensoryEnable(enable: AxisBoolean) {
    }

    override suspend fun queryControlState() {
    }

    override suspend fun queryEnable() {
    }

    override suspend fun querySmooth() {
    }

    override suspend fun queryEuler() {
    }

    override suspend fun queryAll() {
    }
}
