/*
 * Converts a Version notification value to a map and passes it to result.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.Version

fun notifyVersion(feature: DeviceFeature, value: Any?, result: (Any?) -> Unit) {
    kotlin.runCatching {
        if (value is Version) {
            // This return leaves the function directly and skips the throw below.
            result(value.toMap())
            return
        }
        // A mismatched value throws here, but runCatching discards the failure.
        throw IllegalStateException("类型不匹配")
    }
}
