/*
 * Passes the toMap form of an AxisShort to result.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisShort

 fun axisShortResult(feature: DeviceFeature, axisShort: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (axisShort !is AxisShort)
        // runCatching catches this, so input of the wrong type skips the callback without any
        // error.
        throw IllegalStateException("类型不匹配")
    val map = axisShort.toMap()
    result(map)
} }
