/*
 * Reports a TimeLapseStatus to the result callback as its enum ordinal, so the first constant
 * arrives as 0; other input is dropped.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.function.TimeLapseStatus

class DeviceFeatureListenTimeLapseStatus(
    private val feature: DeviceFeature,
    private val result: (Any?) -> Unit
) {

    fun onValue(bytes: Any?) {
        // The mismatch throw never leaves runCatching.
        runCatching {
            if (bytes is TimeLapseStatus) {
                result(bytes.ordinal)
            } else {
                throw IllegalStateException("类型不匹配")
            }
        }
    }

}
