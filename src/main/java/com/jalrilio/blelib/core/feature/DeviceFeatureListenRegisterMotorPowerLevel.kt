/*
 * Passes a MotorPowerLevel reading to the callback as its ordinal.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.setting.MotorPowerLevel

fun DeviceFeature.listenRegisterMotorPowerLevel(value: Any, result: (Int) -> Unit) {
    runCatching {
        if (value !is MotorPowerLevel) throw IllegalStateException("类型不匹配")
        // Failures here or in result are caught and dropped.
        result(value.ordinal)
    }
}
