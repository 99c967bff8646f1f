/*
 * Holds step-mode settings and packs them into one byte array through bytes.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.ext.getBytes
import kotlin.math.max

data class StepBasicData(

    val length: Int = 0,

    val frame: Int = 0,

    val stopTime: Int = 0,

    val moveTime: Int = 0,

    val loopTimes: Int = 0,

    val isCapture: Boolean = false
) {

    // 获取数据
    val bytes: ByteArray get() {
        // Fields are written as frame, length, stopTime, moveTime, loopTimes and then the capture
        // flag, which is not declaration order. Stop and move times stay Int and are floored at 0.
        // Frame, length and loopTimes are cut to Short, so a value of 70000 wraps to 4464.
        return byteArrayOf(
            *frame.toShort().getBytes(),
            *length.toShort().getBytes(),
            *max(stopTime, 0).getBytes(),
            *max(moveTime, 0).getBytes(),
            *loopTimes.toShort().getBytes(),
            if (isCapture) 0x01 else 0x00
        )
    }

}
