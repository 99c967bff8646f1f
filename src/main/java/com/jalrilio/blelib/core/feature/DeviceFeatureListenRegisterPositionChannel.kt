/*
 * Turns a Pair of PositionChannel and number into a map of channel ordinal and value for the
 * callback.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.function.slypod.PositionChannel

import java.util.LinkedHashMap

fun deviceFeatureListenRegisterPositionChannel(feature: DeviceFeature, value: Any?, result: (Any?)-> Unit){
     try {
         if (value !is Pair<*, *>) throw IllegalStateException("类型不匹配")
         val map = LinkedHashMap<String, Any?>()
         // A first element that is not a PositionChannel throws ClassCastException, which the
         // catch absorbs.
         map["slyPodChannel"] = (value.first as PositionChannel).ordinal
         // The value passes through Float, so a Double 0.1 arrives as 0.10000000149011612.
         map["value"] = (value.second as Number).toFloat().toDouble()
         result.invoke(map)
     }catch (e: Throwable){
         // failures are discarded
     }
}
