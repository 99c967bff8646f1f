/*
 * Maps values linearly between ranges with clamping, computes a word-wise CRC over a byte array
 * reduced to one byte, and encodes floats as little-endian bytes.
 */
package com.jalrilio.blue

import com.jalrilio.blue.ext.toInt
import java.nio.ByteBuffer

/**
 * 把浮点数的硬件值转换成显示值
 */
fun normalized(
    value: Double,
    oldMax: Double = Short.MAX_VALUE.toDouble(),
    oldMin: Double = Short.MIN_VALUE.toDouble(),
    newMax: Double = 180.0,
    newMin: Double = -180.0
) = when {
    // Inputs outside the old range are clamped. With the defaults, 0 maps to about 0.0027 rather
    // than 0, because the Short range is asymmetric.
    value <= oldMin -> newMin
    value >= oldMax -> newMax
    else -> ((value - oldMin) / (oldMax - oldMin)) * (newMax - newMin) + newMin
}

/**
 * [normalized] with the ranges named: High..Low in, Max..Min out; by default a hardware Short
 * value in and degrees (-180..180) out.
 */
@JvmName("normalizedOf")
fun Double.normalized(
    High: Double = Short.MAX_VALUE.toDouble(),
    Low: Double = Short.MIN_VALUE.toDouble(),
    Max: Double = 180.0,
    Min: Double = -180.0
) = normalized(this, High, Low, Max, Min)

const val CRC_POLYNOMIAL: Int = 0x04c11db7

//将byteArray校验返回crc的byte
fun crc(data: ByteArray): Int {

    val padded = data.toMutableList()
    if (data.size % 4 != 0) {
        for (i in 0 until 4 - (data.size % 4)) {
            padded.add(0)
        }
    }
    val result = padded.toByteArray()

    val ints = mutableListOf<Int>()
    for (index in result.indices) {
        if (index % 4 == 0) {
            ints.add(result.copyOfRange(index, index + 4).toInt())
        }
    }
    // Only whole words go through the first pass. For 6 bytes, len is 1 and remainder is 2, so the
    // padded last word is masked with 0xFFFF and fed in as one more word.
    val len = data.size / 4
    val remainder = data.size % 4
    var crc = crcCal(-1, ints, len)
    when(remainder){
        1 -> crc = crcCal(crc, listOf(ints.last() and 0xFF), 1)
        2 -> crc = crcCal(crc, listOf(ints.last() and 0xFFFF), 1)
        3 -> crc = crcCal(crc, listOf(ints.last() and 0xFFFFFF), 1)
    }

    // Only the low 8 bits are kept, sign-extended, so the result lies in -128..127. Empty input
    // leaves crc at -1 and returns -1.
    return crc.toByte().toInt()
}

/** [crc] of these bytes. */
@JvmName("crcOf")
fun ByteArray.crc() = crc(this)

/**
 * For each of the first len words, runs 32 steps. Each step shifts left and xors the polynomial if
 * the top bit carried out, then xors it again if the data bit selected by seOff, going from bit 31
 * down, is set.
 */
private fun crcCal(crcRaw: Int, crcdata: List<Int>, len: Int): Int {
    var crcr = crcRaw
    var e = len
    var i = 0
    while (e != 0) {
        var seOff = -0x80000000
        val crctmp = crcdata[i]
        for (j in 0..31) {
            crcr = if (crcr and -0x80000000 != 0) {
                crcr shl 1 xor CRC_POLYNOMIAL
            } else {
                crcr shl 1
            }
            if (crctmp and seOff != 0) {
                crcr = crcr xor CRC_POLYNOMIAL
            }
            seOff = seOff ushr 1
        }
        i++
        e--
    }
    return crcr
}

fun Float.bytes(): ByteArray {
    val buffer = ByteBuffer.allocate(Float.SIZE_BYTES)
    buffer.putFloat(this)
    // ByteBuffer writes big-endian, so reversing yields little-endian: 1.0f becomes 00 00 80 3F.
    return buffer.array().reversedArray()
}

@JvmName("floatBytes")
fun bytes(value: Float) = value.bytes()

/** As a float, the way the LCP settings carry a value per axis. */
val Int.bytes: ByteArray
    get() = toFloat().bytes()
