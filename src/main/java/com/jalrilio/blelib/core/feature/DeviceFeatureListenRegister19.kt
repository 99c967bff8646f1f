/*
 * Delivers an AxisByte value to the callback, converted by toMap.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

fun DeviceFeature.listenRegister19(value: Any, result: (Map<String, Byte>) -> Unit) {
    runCatching {
        // Any other type ends the block quietly, and result is not called.
        if (value !is AxisByte) throw IllegalStateException("类型不匹配")
        result(toMap(value))
    }
}
