/*
 * Delivers the ordinal (declaration index) of a FunctionState to result, and drops input of any
 * other type.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

 fun functionStateOrdinalResult(feature: DeviceFeature, state: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (state !is FunctionState)
        throw IllegalStateException("类型不匹配")
    result(state.ordinal)
} }
