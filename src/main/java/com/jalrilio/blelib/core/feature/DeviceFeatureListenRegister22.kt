/*
 * Reports a FunctionState to the callback as its ordinal number.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

fun DeviceFeature.listenRegister22(value: Any, result: (Int) -> Unit) {
    runCatching {
        if (value !is FunctionState) throw IllegalStateException("类型不匹配")
        // Exceptions thrown by result itself are also caught by runCatching.
        result(value.ordinal)
    }
}
