/*
 * Routes each pushed value by the property name fixed at construction: manualPositionState
 * forwards a Boolean as is, and manualPositionMode forwards an AxisBoolean converted by toMap.
 * Other property names, or a value of the wrong type, produce no result call.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.data.AxisBoolean

class DeviceFeatureListenManualPosition(
    private val property: String,
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        // Matching is exact, case-sensitive string equality.
        when (property) {
            "manualPositionState" -> {
                try {
                    if (value !is Boolean) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "manualPositionMode" -> {
                try {
                    if (value !is AxisBoolean) throw IllegalStateException("类型不匹配")
                    result.invoke(value.toMap())
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }
        }
    }
}
