/*
 * Forwards an Int value unchanged to result.
 */
package com.jalrilio.blelib.core.feature

fun notifyInt(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is Int) {
            result(value)
            return
        }
        // runCatching also catches any exception thrown by result itself.
        throw IllegalStateException("类型不匹配")
    }
}
