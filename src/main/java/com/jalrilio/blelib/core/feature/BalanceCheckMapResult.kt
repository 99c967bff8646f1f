/*
 * Converts a BalanceCheckResult with toMap and delivers the map to result.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.BalanceCheckResult

 fun balanceCheckMapResult(feature: DeviceFeature, balanceCheck: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (balanceCheck !is BalanceCheckResult)
        throw IllegalStateException("类型不匹配")
    val map = balanceCheck.toMap()
    // runCatching also catches exceptions thrown by toMap or by result itself.
    result(map)
} }
