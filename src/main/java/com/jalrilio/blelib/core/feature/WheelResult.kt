/*
 * Forwards the value of a WheelFunction to result; for other types runCatching catches the
 * exception and nothing is delivered.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.function.WheelFunction

 fun wheelResult(feature: DeviceFeature, wheel: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (wheel !is WheelFunction)
        throw IllegalStateException("类型不匹配")
    result(wheel.value)
} }
