/*
 * Hands a ColossusTargetPoint to the result callback after toMap converts it; null or any other
 * type never reaches the callback.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.ColossusTargetPoint

class DeviceFeatureListenColossusTargetPoint(
    private val feature: DeviceFeature,
    private val result: (Any?) -> Unit
) {

    fun onValue(bytes: Any?) {
        // runCatching swallows both the mismatch exception and any failure thrown by the callback.
        runCatching {
            if (bytes is ColossusTargetPoint) {
                result(bytes.toMap())
            } else {
                throw IllegalStateException("类型不匹配")
            }
        }
    }

}
