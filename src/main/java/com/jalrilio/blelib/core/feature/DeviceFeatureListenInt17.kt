package com.jalrilio.blelib.core.feature

internal class DeviceFeatureListenInt17(
    private val feature: DeviceFeature,
    private val listener: (Int) -> Unit
) {

    // Type mismatches and listener failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            // The error thrown here is caught by runCatching and never reaches the caller.
            if (any !is Int) error("类型不匹配")
            listener(any)
        }
    }

}
