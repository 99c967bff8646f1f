/*
 * Holds three strings together as an immutable data class whose equality compares all three
 * values.
 */
package com.jalrilio.blelib.core.device

data class DeviceArguments(
    val head: String, val deviceId: String, val property: String
)
