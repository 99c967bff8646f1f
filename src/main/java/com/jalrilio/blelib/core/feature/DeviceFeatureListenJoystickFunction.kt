package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.JoystickFunction

internal class DeviceFeatureListenJoystickFunction(
    private val feature: DeviceFeature,
    private val listener: (Any) -> Unit
) {
    // A null function is reported as false; failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            // Null passes here; only a non-null value of another type is rejected.
            if (any != null && any !is JoystickFunction) error("类型不匹配")
            // After the check above, this cast cannot throw.
            val function = any as JoystickFunction?
            if (function == null) listener(false)
            else listener(function.toMap())
        }
    }
}
