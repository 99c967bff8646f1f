/*
 * Immutable state holding mode, direction, running and slow-start flags, defaulting to NONE/false.
 */
package com.jalrilio.blue.feature.function.slypod

data class ControlEntity(
    val mode: OperatingMode = OperatingMode.NONE,
    val direction: Direction = Direction.NONE,
    val isRunning: Boolean = false,
    val isSlowStart: Boolean = false,
)
