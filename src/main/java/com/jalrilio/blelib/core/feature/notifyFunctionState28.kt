/*
 * Passes a FunctionState to result as its ordinal Int.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

fun notifyFunctionState28(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        // A null value fails this check and is dropped without a callback.
        if (value is FunctionState) {
            result(value.ordinal)
            return
        }
        throw IllegalStateException("类型不匹配")
    }
}
