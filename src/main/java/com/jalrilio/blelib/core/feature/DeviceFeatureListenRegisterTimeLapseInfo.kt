/*
 * Converts a TimeLapseInfo with toMap and hands the map to the callback; values of any other type
 * never reach it.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.feature.function.TimeLapseInfo

/**
 * Exceptions from toMap or the callback end in the same catch.
 */
fun deviceFeatureListenRegisterTimeLapseInfo(feature: DeviceFeature, value: Any?, result: (Any?)-> Unit){
     try {
         if (value !is TimeLapseInfo) throw IllegalStateException("类型不匹配")
         result.invoke(value.toMap())
     }catch (e: Throwable){
         // failures are discarded
     }
}
