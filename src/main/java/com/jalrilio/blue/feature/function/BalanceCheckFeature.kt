/*
 * Declares a balance check started by a suspend call, with its running state and per-axis result
 * exposed as flows.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.FunctionState
import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface BalanceCheckFeature : Feature {

    suspend fun balanceCheck()

    val balanceCheckState: StateFlow<FunctionState>

    val balanceCheckResult: StateFlow<BalanceCheckResult>
}
