/*
 * Dispatches a pushed value on the property name given at construction and forwards it to the
 * result callback only when its type suits that property. hasCamera expects a Boolean and profile
 * an Int, and both pass through unchanged. cameraType expects a CameraType, and only its value
 * field is forwarded. tv, ev, av and iso all expect Strings, which pass through as is. Unknown
 * property names and mismatched types end without any callback.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blue.feature.function.CameraType

class DeviceFeatureListenProperty(
    private val property: String,
    private val feature: DeviceFeature,
    private val result: (reply: Any?) -> Unit
) {
    fun onValue(value: Any?) {
        // With no else branch, an unlisted property such as a misspelled name never reports
        // anything.
        when (property) {
            "hasCamera" -> {
                try {
                    if (value !is Boolean) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "cameraType" -> {
                try {
                    if (value !is CameraType) throw IllegalStateException("类型不匹配")
                    // Only the value field of CameraType reaches the callback, so receivers see
                    // that field's type and not the CameraType object.
                    result.invoke(value.value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "profile" -> {
                try {
                    if (value !is Int) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "tv" -> {
                try {
                    // A value that is not a String, such as a number, is dropped rather than
                    // converted.
                    if (value !is String) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "ev" -> {
                try {
                    if (value !is String) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "av" -> {
                try {
                    if (value !is String) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }

            "iso" -> {
                try {
                    if (value !is String) throw IllegalStateException("类型不匹配")
                    result.invoke(value)
                } catch (e: Throwable) {
                    // mismatched or failing values are ignored
                }
            }
        }
    }
}
