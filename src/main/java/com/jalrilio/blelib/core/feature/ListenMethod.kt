/*
 * Holds the four fields parsed from a listen or cancel string.
 */
package com.jalrilio.blelib.core.feature

data class ListenMethod(
    val head: String,
    val deviceId: String,
    val property: String,
    val feature: String
)
