/*
 * Passes a value on to a map listener only when it is a JoystickSensitivity, converting it with
 * toMap first.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.JoystickSensitivity

internal class DeviceFeatureListenJoystickSensitivity(
    private val feature: DeviceFeature,
    private val listener: (Map<String, Any?>) -> Unit
) {
    // Type mismatches and listener failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            if (any !is JoystickSensitivity) error("类型不匹配")
            // An exception from toMap skips the listener and is swallowed.
            listener(any.toMap())
        }
    }
}
