/*
 * Sends a FunctionState reading to the callback as its ordinal; other types are ignored.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

fun DeviceFeature.listenRegister25(value: Any, result: (Int) -> Unit) {
    runCatching {
        if (value !is FunctionState) throw IllegalStateException("类型不匹配")
        // Errors raised inside result are swallowed too.
        result(value.ordinal)
    }
}
