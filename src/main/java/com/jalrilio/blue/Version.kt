/*
 * Three-byte version whose ordering and validity come from packing the bytes, read unsigned, into
 * one integer.
 */
package com.jalrilio.blue

data class Version(val one: Byte, val two: Byte, val three: Byte) : Comparable<Version> {

    /**
     * For example, version 1.2.3 packs to 0x010203, which is 66051.
     */
    val number get() = (one.toInt() and 0xFF) shl 16 or ((two.toInt() and 0xFF) shl 8) or (three.toInt() and 0xFF)

    val bytes get() = byteArrayOf(one, two, three)

    override fun toString(): String {
        return "${one.toInt() and 0xFF}.${two.toInt() and 0xFF}.${three.toInt() and 0xFF}"
    }

    override fun compareTo(other: Version): Int {
        // Numbers stay within 0..0xFFFFFF, so this subtraction cannot overflow.
        return number - other.number
    }

    val isValid get() = number != 0

    companion object {

        val INVALID = Version(0, 0, 0)
    }
}
