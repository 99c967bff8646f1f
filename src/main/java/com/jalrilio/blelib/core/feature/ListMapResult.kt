/*
 * Keeps only the Int elements of a list, converts them with toMap and passes the map on.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap

 fun listMapResult(feature: DeviceFeature, list: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (list !is List<*>)
        throw IllegalStateException("类型不匹配")
    // For example [1, "a", 2] reduces to [1, 2] before toMap, and an empty list still reaches
    // result.
    val map = list.filterIsInstance<Int>().toMap()
    result(map)
} }
