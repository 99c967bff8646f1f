/*
 * Converts primitives to and from little-endian byte arrays, formats bytes as hex, clamps ints and
 * maps booleans to bytes; the ByteArray decoders rely on toInt, toShort and clamp.
 */
package com.jalrilio.blue.ext

import kotlin.math.max
import kotlin.math.min

val ByteArray.hexString: String
    get() = this.toHexString()

val List<Byte>.hexString: String
    get() = this.toByteArray().toHexString()

val Double.bytes: ByteArray
    get() {
        // The double is truncated to an Int and only the low 16 bits are kept, so 300.7 gives 0x2C
        // 0x01.
        val ba = ByteArray(2)
        val value = this.toInt()
        ba[0] = value.toByte()
        ba[1] = (value shr 8).toByte()
        return ba
    }

val Int.bytes: ByteArray
    get() {
        val ba = ByteArray(4)
        val value = this
        ba[0] = value.toByte()
        ba[1] = (value shr 8).toByte()
        ba[2] = (value shr 16).toByte()
        ba[3] = (value shr 24).toByte()
        return ba
    }

val Long.bytes: ByteArray
    get() {
        val ba = ByteArray(8)
        val value = this
        ba[0] = value.toByte()
        ba[1] = (value shr 8).toByte()
        ba[2] = (value shr 16).toByte()
        ba[3] = (value shr 24).toByte()
        ba[4] = (value shr 32).toByte()
        ba[5] = (value shr 40).toByte()
        ba[6] = (value shr 48).toByte()
        ba[7] = (value shr 56).toByte()
        return ba
    }

val Short.bytes: ByteArray
    get() {
        val ba = ByteArray(2)
        val value = this
        ba[0] = value.toByte()
        // Going through Int sign-extends the shift, so -2 gives 0xFE 0xFF.
        ba[1] = (value.toDouble().toInt() shr 8).toByte()
        return ba
    }

val Byte.uint: Int
    get() = this.toInt() and 0xFF

/**
 * If minValue exceeds maxValue, the result is minValue; for example, 5.clamp(10, 0) is 10.
 */
fun Int.clamp(minValue: Int, maxValue: Int) =
    max(min(this, maxValue), minValue)

val Boolean.byte: Byte
    get() = if (this) 1.toByte() else 0.toByte()

/**
 * This encodes false as 2, which boolean reads as true; boolean2 accepts only 1 as true.
 */
val Boolean.byte2: Byte
    get() = if (this) 1.toByte() else 2.toByte()

val Byte.boolean: Boolean
    get() = this > 0

val Byte.boolean2: Boolean
    get() = this.toInt() == 1


fun IntArray.versionToInt(): Int {
    if (size != 3)
        return 0
    // For example, [1, 2, 3] gives 0x010203, which is 66051.
    return (get(0) shl 16) + (get(1) shl 8) + get(2)
}

fun ByteArray.toHexString(): String {
    // Each byte becomes two hex digits with no separator, so [-1, 10] gives FF0A.
    return this.asSequence()
        .map { it.toUByte().toString(16) }
        .map { if (it.length == 1) "0$it" else it }
        .joinToString("")
        .uppercase()
}

// Little-endian: byte 0 is the least significant.
fun ByteArray.toInt(): Int {
    if (size < 4)
        return 0
    // The masks drop the sign extension of the lower bytes, so 0x10 0x27 0x00 0x00 gives 10000.
    return (this[3].toInt() shl 24 and 0xFFFFFFL.inv().toInt())
        .or(this[2].toInt() shl 16 and 0xFF0000L.toInt())
        .or(this[1].toInt() shl 8 and 0xFF00)
        .or(this[0].toInt() and 0xFF)
}

// With isReverse the high byte is at index 1 (little-endian), otherwise at index 0.
fun ByteArray.toShort(isReverse: Boolean = true): Short {
    if (size < 2)
        return 0
    // The 0xFF mask stops a negative low byte from filling the high bits, so 0xFF 0x7F gives
    // 32767.
    return (get(if (isReverse) 1 else 0).toInt() shl 8 and 0xFF00L.toInt())
        .or(get(if (isReverse.not()) 1 else 0).toInt() and 0xFF).toShort()
}
