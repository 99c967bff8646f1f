/*
 * Holds a Float for each axis and serialises them as one array.
 */
package com.jalrilio.blue.data

import com.jalrilio.blue.bytes

class AxisFloat(
    var roll: Float = 0f,
    var tilt: Float = 0f,
    var pan: Float = 0f) {

    /**
     * Joins the encodings of roll, tilt and pan in that order.
     */
    fun getBytes() : ByteArray {
        return roll.bytes() + tilt.bytes() + pan.bytes()
    }

    override fun toString(): String {
        return "[AxisFloat: roll=$roll, tilt=$tilt, pan=$pan]"
    }
}
