/*
 * Immutable option entry pairing message text with a Double value.
 */
package com.jalrilio.blue.feature.function

data class ShutterTimeOption(val msg: String, val value: Double)
