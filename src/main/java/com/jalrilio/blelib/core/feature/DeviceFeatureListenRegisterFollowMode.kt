/*
 * Reports a FollowMode reading to the callback as its ordinal Int.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.system.FollowMode

fun DeviceFeature.listenRegisterFollowMode(value: Any, result: (Int) -> Unit) {
    runCatching {
        // A type mismatch is caught, and result is left uncalled.
        if (value !is FollowMode) throw IllegalStateException("类型不匹配")
        result(value.ordinal)
    }
}
