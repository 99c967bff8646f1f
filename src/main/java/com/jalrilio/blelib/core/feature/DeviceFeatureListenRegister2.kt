/*
 * Passes an Int value unchanged to the callback; runCatching swallows the throw for any other
 * type.
 */
package com.jalrilio.blelib.core.feature

fun DeviceFeature.listenRegister2(value: Any, result: (Int) -> Unit) {
    runCatching {
        if (value !is Int) throw IllegalStateException("类型不匹配")
        result(value)
    }
}
