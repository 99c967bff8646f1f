/*
 * Passes a Boolean to the result callback unchanged; null or any other type is silently dropped.
 */
package com.jalrilio.blelib.core.feature

class DeviceFeatureListen38(
    private val feature: DeviceFeature,
    private val result: (Any?) -> Unit
) {

    fun onValue(bytes: Any?) {
        // runCatching discards the mismatch exception.
        runCatching {
            if (bytes is Boolean) {
                result(bytes)
            } else {
                throw IllegalStateException("类型不匹配")
            }
        }
    }

}
