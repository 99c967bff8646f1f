package com.jalrilio.blue

data class Version(val one: Byte, val two: Byte, val three: Byte) : Comparable<Version> {

    /**
     * Packs the parts into one Int, e.g. 1.2.3 gives 0x010203 = 66051.
     */
    val number get() = one.toInt() shl 16 or (two.toInt() shl 8) or three.toInt()

    val bytes get() = byteArrayOf(one, two, three)

    override fun toString(): String {
        return "${one.toInt()}.${two.toInt()}.${three.toInt()}"
    }

    override fun compareTo(other: Version): Int {
        val self = one.toInt() shl 16 or (two.toInt() shl 8) or three.toInt()
        val opposite = other.one.toInt() shl 16 or (other.two.toInt() shl 8) or other.three.toInt()
        // Orders by the packed value, so 1.2.3 against 1.2.0 gives 3.
        return self - opposite
    }

    /**
     * INVALID (0.0.0) packs to 0, so it reports invalid.
     */
    val isValid get() = number != 0

    companion object {

        val INVALID = Version(0, 0, 0)
    }
}
