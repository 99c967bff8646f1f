/*
 * Converts an incoming AxisByte with toMap and hands the map to the result callback; other values
 * lead to no call.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

class DeviceFeatureListenAxisByteAlt55(
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        try {
            if (value !is AxisByte) throw IllegalStateException("类型不匹配")
            // Errors from toMap or from the callback are swallowed as well.
            result.invoke(value.toMap())
        } catch (e: Throwable) {
            // mismatched or failing values are ignored
        }
    }
}
