package com.jalrilio.blelib.core.feature

/**
 * Forwards only a Boolean; null or other types are dropped silently.
 */
fun deviceFeatureListenRegister5(feature: DeviceFeature, o: Any?, result: (Any?)-> Unit){
     try {
         if (o !is Boolean) throw IllegalStateException("类型不匹配")
         result.invoke(o)
     }catch (e: Throwable){
         // failures are discarded
     }
}
