/*
 * Holds one signed byte for each axis and serialises them in roll, tilt, pan order.
 */
package com.jalrilio.blue.data

import com.jalrilio.blue.ext.clamp

class AxisByte(
    var roll : Byte = 0,
    var tilt : Byte = 0,
    var pan : Byte = 0) {

    val bytes: ByteArray get() {
        return byteArrayOf(roll, tilt, pan)
    }

    fun copy(roll: Byte? = null, tilt: Byte? = null, pan: Byte? = null) =
        AxisByte(roll ?: this.roll, tilt ?: this.tilt, pan ?: this.pan)

    override fun toString(): String {
        return "[roll=${roll.toInt()}, tilt=${tilt.toInt()}, pan=${pan.toInt()}]"
    }

    /**
     * Passes each axis through clamp with start and end and builds a new AxisByte. The receiver is
     * left unchanged.
     */
    fun constraint(start : Int = 0 ,end: Int = 100) : AxisByte {
        return AxisByte(
            roll = this.roll.clamp(start, end).toByte(),
            tilt = this.tilt.clamp(start, end).toByte(),
            pan = this.pan.clamp(start, end).toByte()
        )
    }
}
