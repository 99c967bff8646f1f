/*
 * Decodes fixed-layout byte arrays into axis, joystick, balance-check, version, time-lapse and
 * float values. Each decoder checks a minimum length first and returns a default or null for a
 * short array. Extra trailing bytes are ignored. Multi-byte numbers go through toShort and toInt,
 * and single bytes are bounded with clamp.
 */
package com.jalrilio.blue.ext

import android.util.Log

import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.Version
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.feature.function.BalanceCheckResult
import com.jalrilio.blue.feature.function.JoystickFunction
import com.jalrilio.blue.feature.function.JoystickSensitivity
import com.jalrilio.blue.feature.function.ResultState
import com.jalrilio.blue.feature.function.TimeLapsePoint

import java.nio.ByteBuffer

fun ByteArray.toAxisByte(start: Int = 0, end: Int = 100): AxisByte {
    // The length check comes before the range check, so a short array returns the default even
    // when end is below start.
    if (size < 3)
        return AxisByte()
    if (end < start)
        throw IllegalArgumentException("范围错误 start:$start, end:$end")
    // Bytes are signed, so with the default range 0xC8 (-56) becomes 0 and 120 becomes 100.
    return AxisByte(
        this[0].toInt().clamp(start, end).toByte(),
        this[1].toInt().clamp(start, end).toByte(),
        this[2].toInt().clamp(start, end).toByte()
    )
}

fun ByteArray.toAxisBoolean(isReversal: Boolean = false): AxisBoolean {
    if (size < 3)
        return AxisBoolean()
    // With isReversal, a zero or negative byte means true, and that includes bytes 0x80 to 0xFF.
    val axis = if (isReversal) {
        AxisBoolean(
            this[0] <= 0,
            this[1] <= 0,
            this[2] <= 0,
        )
    } else {
        AxisBoolean(
            this[0] > 0,
            this[1] > 0,
            this[2] > 0,
        )
    }
    if (ProviderImp.allowDebugLog)
        Log.i("ByteArray", "toAxisBoolean >>>> $axis")
    return axis
}

fun ByteArray.toAxisShort(): AxisShort {
    if (size < 6)
        return AxisShort()
    // Each axis is a little-endian pair, so the bytes 0x10 0x27 give 10000.0.
    return AxisShort(
        copyOfRange(0, 2).toShort().toDouble(),
        copyOfRange(2, 4).toShort().toDouble(),
        copyOfRange(4, 6).toShort().toDouble()
    )
}

fun ByteArray.toJoystickFunction(): JoystickFunction? {
    if (size < 2)
        return null
    // Byte 0 picks the top-to-bottom axis and byte 1 the left-to-right one; a byte matching no
    // Axis value makes the result null.
    val y = Axis.values().find { it.value == this[0] } ?: return null
    val x = Axis.values().find { it.value == this[1] } ?: return null
    return JoystickFunction(ltr = x, ttb = y)
}

fun ByteArray.toJoystickSensitivity(): JoystickSensitivity {
    if (size < 2)
        return JoystickSensitivity(0,0)
    return JoystickSensitivity(
        ttb = this[0].toInt().clamp(0, 100),
        ltr = this[1].toInt().clamp(0, 100)
    )
}

fun ByteArray.toBalanceCheckResult(): BalanceCheckResult {
    if (size < 3)
        return BalanceCheckResult()
    // Clamping first means any positive byte, such as 5, is looked up as 1 and any negative byte
    // as -1; the bytes come in roll, tilt, pan order.
    val roll = ResultState.values().find { it.value == this[0].toInt().clamp(-1, 1) } ?: ResultState.NONE
    val tilt = ResultState.values().find { it.value == this[1].toInt().clamp(-1, 1) } ?: ResultState.NONE
    val pan = ResultState.values().find { it.value == this[2].toInt().clamp(-1, 1) } ?: ResultState.NONE
    return BalanceCheckResult(pan = pan, tilt = tilt, roll = roll)
}


fun ByteArray.toVersion(): Version {
    if (size < 3)
        return Version.INVALID
    return Version(this[0],this[1],this[2])
}

/**
 * Layout: index in byte 0, then duration as four little-endian bytes.
 */
fun ByteArray.toTimeLapsePoint(): TimeLapsePoint {
    if (size < 5)
        return TimeLapsePoint()
    return TimeLapsePoint(
        index = get(0).toInt(),
        duration = copyOfRange(1,5).toInt(),
    )
}

/**
 * Same fields with duration first and index in byte 4.
 */
fun ByteArray.toTimeLapsePoint2(): TimeLapsePoint {
    if (size < 5)
        return TimeLapsePoint()
    return TimeLapsePoint(
        index = get(4).toInt(),
        duration = copyOfRange(0,4).toInt(),
    )
}

// Bytes arrive little-endian; ByteBuffer reads big-endian, hence the reversal.
fun ByteArray.toFloat() :Float {
    if (size < 4) {
        return 0F;
    }
    // The whole array is reversed, so an array longer than four bytes yields its last four as the
    // float.
    return ByteBuffer.wrap(this.reversedArray()).float
}
