/*
 * Mutable on/off flag for each of roll, tilt and pan, with conversions to a bit mask and to a
 * three-byte array.
 */
package com.jalrilio.blue.data

class AxisBoolean(
    var roll: Boolean = false,
    var tilt: Boolean = false,
    var pan: Boolean = false,
) {
    /**
     * Byte is signed, so only 1..127 count as true; 0 and 0x80..0xFF give false.
     */
    constructor(roll : Byte, tilt : Byte,pan : Byte):this(
        roll > 0, tilt > 0, pan > 0
    )

    /**
     * Overwrites this instance in place rather than returning a new one.
     */
    fun reset(axisBoolean : AxisBoolean) {
        roll = axisBoolean.roll
        tilt = axisBoolean.tilt
        pan = axisBoolean.pan
    }

    fun copy(roll: Boolean? = null, tilt: Boolean? = null, pan: Boolean? = null) =
        AxisBoolean(roll ?: this.roll, tilt ?: this.tilt, pan ?: this.pan)

    fun toInt() : Int {
        // Roll is bit 2, tilt bit 1 and pan bit 0, so roll and pan on gives 4 + 1 = 5.
        return (if (roll) 1 else 0).shl(2) + (if (tilt) 1 else 0).shl(1) + (if (pan) 1 else 0)
    }

    /**
     * One byte per axis in roll, tilt, pan order, each 1 or 0.
     */
    val bytes: ByteArray get() {
        return ubyteArrayOf(
            if (roll) 1u else 0u,
            if (tilt) 1u else 0u,
            if (pan) 1u else 0u).toByteArray()
    }

    override fun toString(): String {
        return "[roll=$roll, tilt=$tilt, pan=$pan]"
    }
}
