/*
 * Passes AxisByte values to the result callback as maps built by toMap and drops every other
 * value.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

class DeviceFeatureListenAxisByte53(
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        try {
            // Throwing here only jumps to the silent catch below.
            if (value !is AxisByte) throw IllegalStateException("类型不匹配")
            result.invoke(value.toMap())
        } catch (e: Throwable) {
            // mismatched or failing values are ignored
        }
    }
}
