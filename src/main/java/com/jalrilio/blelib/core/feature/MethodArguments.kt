/*
 * Carries a device id plus an optional property name and value.
 */
package com.jalrilio.blelib.core.feature

data class MethodArguments(
    val deviceId: String,
    val property: String?,
    val value: Any?
)
