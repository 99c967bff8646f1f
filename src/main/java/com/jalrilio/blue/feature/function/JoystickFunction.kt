/*
 * Pairs two axes and encodes them as their two value bytes.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.Axis

data class JoystickFunction(
    val ltr: Axis,
    val ttb: Axis
) {
    val bytes: ByteArray
        get() = byteArrayOf(ltr.value, ttb.value)
}
