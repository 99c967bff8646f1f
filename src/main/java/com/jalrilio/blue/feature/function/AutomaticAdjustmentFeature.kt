/*
 * Declares a feature that starts an automatic adjustment and exposes its progress as observable
 * state.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface AutomaticAdjustmentFeature : Feature {

    suspend fun automaticAdjustment()

    val automaticState: StateFlow<FunctionState>
}
