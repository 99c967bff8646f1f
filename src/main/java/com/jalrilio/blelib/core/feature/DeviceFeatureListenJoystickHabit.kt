/*
 * Passes a value on to a map listener only when it is a JoystickHabit, converting it with toMap
 * first.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.JoystickHabit

internal class DeviceFeatureListenJoystickHabit(
    private val feature: DeviceFeature,
    private val listener: (Map<String, Any?>) -> Unit
) {
    // Type mismatches and listener failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            // A null value also fails this check.
            if (any !is JoystickHabit) error("类型不匹配")
            listener(any.toMap())
        }
    }
}
