/*
 * Hands an AxisShort value to the result callback after toMap converts it; any other input never
 * reaches the callback.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisShort

class DeviceFeatureListen41(
    private val feature: DeviceFeature,
    private val result: (Any?) -> Unit
) {

    fun onValue(bytes: Any?) {
        // runCatching swallows both the mismatch exception and any failure thrown by the callback.
        runCatching {
            if (bytes is AxisShort) {
                result(bytes.toMap())
            } else {
                throw IllegalStateException("类型不匹配")
            }
        }
    }

}
