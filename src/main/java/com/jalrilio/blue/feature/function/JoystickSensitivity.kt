/*
 * Holds two sensitivities and encodes each as one byte; clamping first matters, since toByte turns
 * 200 into -56.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.ext.clamp

data class JoystickSensitivity(
    val ltr: Int,
    val ttb: Int
) {
    fun clamp(range: IntRange): JoystickSensitivity {
        return JoystickSensitivity(
            clamp(ltr, range.first, range.last),
            clamp(ttb, range.first, range.last)
        )
    }

    val bytes: ByteArray
        get() = byteArrayOf(ltr.toByte(), ttb.toByte())
}
