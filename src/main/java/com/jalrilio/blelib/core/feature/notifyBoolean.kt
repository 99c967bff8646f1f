/*
 * Forwards a Boolean value unchanged to result.
 */
package com.jalrilio.blelib.core.feature

fun notifyBoolean(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is Boolean) {
            result(value)
            return
        }
        // runCatching catches this, so values of any other type never reach result.
        throw IllegalStateException("类型不匹配")
    }
}
