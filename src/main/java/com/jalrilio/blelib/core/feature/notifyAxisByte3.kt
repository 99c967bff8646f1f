/*
 * Converts an AxisByte notification value to its map form and hands it to result.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

fun notifyAxisByte3(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is AxisByte) {
            result(value.toMap())
            return
        }
        // runCatching swallows this exception, so a value that is not an AxisByte produces no
        // callback.
        throw IllegalStateException("类型不匹配")
    }
}
