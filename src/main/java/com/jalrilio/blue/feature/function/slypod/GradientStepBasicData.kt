/*
 * Serializes a step's basic settings into one byte array, with fields in declaration order.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.ext.getBytes

data class GradientStepBasicData(
    val frame: Int = 0,
    val totalLength: Int = 0,
    val exposureTime: Int = 0,
    val intervalTime: Int = 0,
    val cycle: Int = 0,
    val isCapture: Boolean = false,
    val group: Int = 0
) {
    /**
     * The field order is the byte layout. frame, totalLength and cycle narrow to Short, so 70000
     * becomes 4464. Negative exposure and interval times become 0. isCapture is one byte, 1 or 0.
     */
    val bytes: ByteArray get() {
        return frame.toShort().getBytes() + totalLength.toShort().getBytes() +
                Math.max(0, exposureTime).getBytes() + Math.max(0, intervalTime).getBytes() +
                cycle.toShort().getBytes() + (if (isCapture) 1 else 0).toByte().let {
            byteArrayOf(it)
        } + group.toByte().let {
            byteArrayOf(it)
        }
    }
}
