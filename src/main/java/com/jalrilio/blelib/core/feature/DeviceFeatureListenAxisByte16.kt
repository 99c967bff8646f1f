/*
 * Passes a value on to a map listener only when it is an AxisByte, converting it with toMap first.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisByte

internal class DeviceFeatureListenAxisByte16(
    private val feature: DeviceFeature,
    private val listener: (Map<String, Any?>) -> Unit
) {

    // Type mismatches and listener failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            if (any !is AxisByte) error("类型不匹配")
            // Conversion errors are swallowed here too.
            listener(any.toMap())
        }
    }

}
