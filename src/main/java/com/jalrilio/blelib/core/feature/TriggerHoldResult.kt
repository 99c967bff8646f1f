/*
 * Forwards the value of a TriggerHoldFunction to result, and runCatching swallows input of any
 * other type.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.function.TriggerHoldFunction

 fun triggerHoldResult(feature: DeviceFeature, trigger: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (trigger !is TriggerHoldFunction)
        throw IllegalStateException("类型不匹配")
    result(trigger.value)
} }
