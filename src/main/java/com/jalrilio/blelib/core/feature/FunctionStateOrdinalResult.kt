package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

 fun functionStateOrdinalResult(funcName: DeviceFeature, it: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    val state = it
    if (state !is FunctionState)
        throw IllegalStateException("类型不匹配")
    // The ordinal follows FunctionState declaration order, so inserting a constant shifts later
    // numbers.
    result(state.ordinal)
} }
