/*
 * Reports a SystemState to result as its enum ordinal.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.system.SystemState

fun notifySystemState(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is SystemState) {
            // Reordering SystemState's constants changes the numbers sent to result.
            result(value.ordinal)
            return
        }
        throw IllegalStateException("类型不匹配")
    }
}
