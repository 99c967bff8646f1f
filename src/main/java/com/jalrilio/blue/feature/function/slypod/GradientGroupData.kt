/*
 * Serializes a gradient group as one index byte, then segments narrowed to Short, then time.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.ext.getBytes

data class GradientGroupData(
    val index: Int = 0,
    val segments: Int = 0,
    val time: Int = 0
) {
    /**
     * Negative segments become 0; an index of 200 wraps to byte -56.
     */
    val bytes: ByteArray get() {
        return byteArrayOf(index.toByte()) + Math.max(0, segments).toShort()
            .getBytes() + time.getBytes()
    }
}
