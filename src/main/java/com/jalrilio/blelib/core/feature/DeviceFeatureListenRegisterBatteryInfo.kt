/*
 * Converts a BatteryInfo reading to a map with toMap and passes it to the callback.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.system.BatteryInfo

fun DeviceFeature.listenRegisterBatteryInfo(value: Any, result: (Map<String, Any>) -> Unit) {
    runCatching {
        // For any other type runCatching ends early, so the callback never fires.
        if (value !is BatteryInfo) throw IllegalStateException("类型不匹配")
        result(toMap(value))
    }
}
