/*
 * Forwards a Float value unchanged to the callback.
 */
package com.jalrilio.blelib.core.feature

fun deviceFeatureListenRegister49(feature: DeviceFeature, value: Any?, result: (Any?)-> Unit){
     try {
         if (value !is Float) throw IllegalStateException("类型不匹配")
         // Exceptions thrown by the callback are caught too.
         result.invoke(value)
     }catch (e: Throwable){
         // failures are discarded
     }
}
