/*
 * Sends a FunctionState value's ordinal to result, and silently drops other types.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

fun notifyFunctionState27(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is FunctionState) {
            result(value.ordinal)
            return
        }
        // This is thrown and then caught by runCatching, so the caller sees neither an error nor a
        // callback.
        throw IllegalStateException("类型不匹配")
    }
}
