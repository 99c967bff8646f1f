/*
 * Works like the ordinal variant: result receives the FunctionState's ordinal integer, not the
 * enum value.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.data.FunctionState

 fun functionStateResult(feature: DeviceFeature, state: Any?, result: (Any?) -> Unit) { runCatching<Any?> {
    if (state !is FunctionState)
        throw IllegalStateException("类型不匹配")
    result(state.ordinal)
} }
