/*
 * Holds a Double for each axis and rescales all three together between angle, speed and
 * short-range values through normalized.
 */
package com.jalrilio.blue.data

import com.jalrilio.blue.normalized
import com.jalrilio.blue.ext.getBytes

class AxisShort(var roll : Double = 0.0, var tilt : Double = 0.0,  var pan : Double = 0.0) {
    /**
     * Joins the getBytes encodings of roll, tilt and pan in that order.
     */
    val bytes: ByteArray get() {
        return roll.getBytes() + tilt.getBytes() + pan.getBytes()
    }

    override fun toString(): String {
        return "[AxisShort: roll=$roll, tilt=$tilt, pan=$pan]"
    }

    /**
     * Relies on the default bounds of normalized for all three axes.
     */
    fun normalizationShortTo360() : AxisShort {
        return AxisShort(roll.normalized(), tilt.normalized(), pan.normalized())
    }

    /**
     * Each axis uses the same bounds: High 180, Low -180, Max 32767, Min -32768. The result is a
     * new instance, and this one is left unchanged.
     */
    fun normalization360ToShort() : AxisShort {
        val roll = roll.normalized(High = 180.0, Low = -180.0, Max = 32767.0, Min = -32768.0)
        val tilt = tilt.normalized(High = 180.0, Low = -180.0, Max = 32767.0, Min = -32768.0)
        val pan = pan.normalized(High = 180.0, Low = -180.0, Max = 32767.0, Min = -32768.0)
        return AxisShort(roll, tilt, pan)
    }

    /**
     * Speeds are taken with High 1 and Low -1. The output bounds default to the short range, but
     * callers can pass narrower ones.
     */
    fun normalizationSpeedToAxis(max : Double = 32767.0, min : Double = -32768.0) : AxisShort{
        val roll : Double = roll.normalized(High = 1.0, Low = -1.0, Max = max, Min = min)
        val tilt : Double = tilt.normalized(High = 1.0, Low = -1.0, Max = max, Min = min)
        val pan : Double = pan.normalized(High = 1.0, Low = -1.0, Max = max, Min = min)
        return AxisShort(roll, tilt, pan)
    }
}
