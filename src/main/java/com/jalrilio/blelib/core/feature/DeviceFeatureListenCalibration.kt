/*
 * Reports CalibrationResult values to the result callback as maps built by toMap; values of any
 * other type are skipped without notice.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.CalibrationResult

class DeviceFeatureListenCalibration(
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        try {
            if (value !is CalibrationResult) throw IllegalStateException("类型不匹配")
            // The callback runs at most once per onValue call.
            result.invoke(value.toMap())
        } catch (e: Throwable) {
            // mismatched or failing values are ignored
        }
    }
}
