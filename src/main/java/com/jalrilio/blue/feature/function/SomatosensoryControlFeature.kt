/*
 * Contract for somatosensory control: each setting is exposed as a read-only StateFlow and changed
 * through a matching suspend setter. The query methods return nothing, so their results can only
 * be observed through these flows; queryAll sits beside the per-setting queries.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface SomatosensoryControlFeature : Feature {

    val somatosensoryEnable: StateFlow<AxisBoolean>

    val somatosensorySmooth: StateFlow<AxisByte>

    val somatosensorySmoothOfInt: StateFlow<Int>

    val somatosensoryControl: StateFlow<FunctionState>

    val somatosensoryEuler: StateFlow<AxisShort>

    suspend fun setSomatosensorySmooth(value: AxisByte)

    /**
     * Int overload of the AxisByte setter, matching somatosensorySmoothOfInt.
     */
    suspend fun setSomatosensorySmooth(value: Int)

    suspend fun somatosensoryControl(state: FunctionState)

    suspend fun setSomatosensoryEuler(value: AxisShort)

    suspend fun setSomatosensoryEnable(enable: AxisBoolean)

    suspend fun queryControlState()

    suspend fun queryEnable()

    suspend fun querySmooth()

    suspend fun queryEuler()

    suspend fun queryAll()
}
