package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisBoolean

 /**
  * A mismatched type is swallowed by runCatching, so result never fires.
  */
 fun axisBooleanResult(funcName: DeviceFeature, it: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    val axisBoolean = it
    if (axisBoolean !is AxisBoolean)
        throw IllegalStateException("类型不匹配")
    val map = axisBoolean.toMap()
    result(map)
} }
