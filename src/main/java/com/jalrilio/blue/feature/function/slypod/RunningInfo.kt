/*
 * Holds one running-status snapshot; every field defaults to UNKNOWN, NONE or zero, so a default
 * instance carries no reported values.
 */
package com.jalrilio.blue.feature.function.slypod

data class RunningInfo(
    val state: RunningState = RunningState.UNKNOWN,
    val index: Short = 0,
    val total: Short = 0,
    val runningTime: Int = 0,
    val totalTime: Int = 0,
    val mode: OperatingMode = OperatingMode.NONE,
    val slowStartTime: Int = 0
)
