/*
 * Passes Int values straight through to the result callback; anything else, or an exception the
 * callback throws, is swallowed.
 */
package com.jalrilio.blelib.core.feature

class DeviceFeatureListenInt56(
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        try {
            if (value !is Int) throw IllegalStateException("类型不匹配")
            result.invoke(value)
        } catch (e: Throwable) {
            // mismatched or failing values are ignored
        }
    }
}
