/*
 * Forwards an AxisByte reading to the callback as a map built by toMap.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

fun DeviceFeature.listenRegister18(value: Any, result: (Map<String, Byte>) -> Unit) {
    runCatching {
        // runCatching swallows this, so a wrong type never reaches result.
        if (value !is AxisByte) throw IllegalStateException("类型不匹配")
        result(toMap(value))
    }
}
