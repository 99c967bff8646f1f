/*
 * Selects which speed setSpeed and querySpeed act on.
 */
package com.jalrilio.blue.feature.function.slypod

enum class SlypodSpeedType {
    SPEED,
    VARIABLE_SPEED,
    ACCELERATION_SPEED,
    SILENT_SPEED
}
