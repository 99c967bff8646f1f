/*
 * Reports a FunctionState value to result as its enum ordinal.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

fun notifyFunctionState26(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is FunctionState) {
            // The ordinal follows declaration order, so the first constant yields 0.
            result(value.ordinal)
            return
        }
        throw IllegalStateException("类型不匹配")
    }
}
