package com.jalrilio.blelib.core.feature

internal class DeviceFeatureListenInt1(
    private val feature: DeviceFeature,
    private val listener: (Int) -> Unit
) {

    // Type mismatches and listener failures are caught and dropped
    suspend operator fun invoke(any: Any?) {
        runCatching {
            // Null fails this check too, so the listener is only ever called with an Int.
            if (any !is Int) error("类型不匹配")
            listener(any)
        }
    }

}
