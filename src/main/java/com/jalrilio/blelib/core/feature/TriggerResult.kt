/*
 * Forwards the value of a TriggerFunction to result, and skips the callback for any other type.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.function.TriggerFunction

 fun triggerResult(feature: DeviceFeature, trigger: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (trigger !is TriggerFunction)
        throw IllegalStateException("类型不匹配")
    result(trigger.value)
} }
