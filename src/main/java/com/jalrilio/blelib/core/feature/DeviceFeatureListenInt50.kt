/*
 * Forwards Int values unchanged to the result callback and ignores any other value, including
 * null.
 */
package com.jalrilio.blelib.core.feature

class DeviceFeatureListenInt50(
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        try {
            // A null value fails this check too.
            if (value !is Int) throw IllegalStateException("类型不匹配")
            result.invoke(value)
        } catch (e: Throwable) {
            // mismatched or failing values are ignored
        }
    }
}
