/*
 * Hands result the toMap form of an AxisBoolean.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisBoolean

 fun axisBooleanResult(feature: DeviceFeature, axisBoolean: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (axisBoolean !is AxisBoolean)
        // runCatching catches this, so result is never called when the input has the wrong type.
        throw IllegalStateException("类型不匹配")
    val map = axisBoolean.toMap()
    result(map)
} }
