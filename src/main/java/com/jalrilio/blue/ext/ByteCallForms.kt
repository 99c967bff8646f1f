package com.jalrilio.blue.ext

// The call forms that the features use for the little-endian `bytes` properties and `clamp` of
// ByteExt.kt. They live in a file of their own: in ByteExt.kt their JVM names would clash.

fun Short.getBytes(): ByteArray = bytes

fun Int.getBytes(): ByteArray = bytes

fun Long.getBytes(): ByteArray = bytes

fun Double.getBytes(): ByteArray = bytes

@JvmName("bytesOf")
fun getBytes(value: Short): ByteArray = value.bytes

@JvmName("bytesOf")
fun getBytes(value: Int): ByteArray = value.bytes

@JvmName("bytesOf")
fun getBytes(value: Double): ByteArray = value.bytes

fun Byte.clamp(minValue: Int, maxValue: Int): Int = toInt().clamp(minValue, maxValue)

@JvmName("clampOf")
fun clamp(value: Int, minValue: Int, maxValue: Int): Int = value.clamp(minValue, maxValue)

@JvmName("clampOf")
fun clamp(value: Byte, minValue: Int, maxValue: Int): Int = value.toInt().clamp(minValue, maxValue)

/** Unsigned view, as [uint]: 0xFF gives 255. */
fun Byte.toUInt8(): Int = uint

@JvmName("shortOf")
fun toShort(bytes: ByteArray, isReverse: Boolean = true): Short = bytes.toShort(isReverse)
