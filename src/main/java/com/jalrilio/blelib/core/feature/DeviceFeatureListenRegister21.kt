/*
 * Relays an Int unchanged to the callback; runCatching discards any other type.
 */
package com.jalrilio.blelib.core.feature

fun DeviceFeature.listenRegister21(value: Any, result: (Int) -> Unit) {
    runCatching {
        if (value !is Int) throw IllegalStateException("类型不匹配")
        result(value)
    }
}
