/*
 * Forwards an AxisByte value to result as a map, and drops any other value type.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

fun notifyAxisByte33(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is AxisByte) {
            result(value.toMap())
            // This return exits notifyAxisByte33 itself, because the lambda passed to runCatching
            // is inline.
            return
        }
        throw IllegalStateException("类型不匹配")
    }
}
