/*
 * Holds one outcome for each of the pan, tilt and roll axes, each defaulting to NONE.
 */
package com.jalrilio.blue.feature.function

data class BalanceCheckResult(
    val pan: ResultState = ResultState.NONE,
    val tilt: ResultState = ResultState.NONE,
    val roll: ResultState = ResultState.NONE
)
