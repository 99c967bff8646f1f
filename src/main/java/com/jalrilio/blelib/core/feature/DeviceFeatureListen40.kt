/*
 * Passes an Int to the result callback unchanged; a Long, null or any other type is dropped.
 */
package com.jalrilio.blelib.core.feature

class DeviceFeatureListen40(
    private val feature: DeviceFeature,
    private val result: (Any?) -> Unit
) {

    fun onValue(any: Any?) {
        // runCatching discards the mismatch exception.
        runCatching {
            if (any is Int) {
                result(any)
            } else {
                throw IllegalStateException("类型不匹配")
            }
        }
    }
}
