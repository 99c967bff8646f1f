package com.jalrilio.blelib.core.feature

internal class DeviceFeatureListenBoolean10(
    private val feature: DeviceFeature,
    private val listener: (Boolean) -> Unit
) {

    // Type mismatches and listener failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            // Null fails this check as well and never reaches the listener.
            if (any !is Boolean) error("类型不匹配")
            listener(any)
        }
    }

}
