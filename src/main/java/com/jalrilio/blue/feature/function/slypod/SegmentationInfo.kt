/*
 * Encodes one segment of a segmented-speed run into a byte record of index, direction, start and
 * end position, duration and slow-start time. Start and end are given as ratios and scaled against
 * a fixed maximum of 10000. The index passes through clamp with bounds 0 and 4.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.getBytes
import kotlin.math.max
import kotlin.math.min

class SegmentationInfo(
    private val index: Int,

    private val direction: Direction,

    private val startRatio: Float = 0F,

    private val endRatio: Float = 0F,

    private val duration: Int = 0,

    private val slowStartLevel: SlowStartLevel = SlowStartLevel.HEAVY
) {

    /**
     * Upper bound for the encoded duration after the slow-start seconds are added; for example,
     * duration 1799 with ULTRA_LIGHT adds 3, which gives 1802, so 1800 is sent.
     */
    private val maxDuration = 1800

    fun bytes() : ByteArray {
        val header =  clamp(index,0, 4).toByte()
        val direction = this.direction.value
        // For example, startRatio 0.25 gives 2500; a ratio above 1 is held at 10000 and a negative
        // one at 0, so positions stay within 0..10000.
        val startPosition = max(min((getMaxPosition() * startRatio).toInt(), getMaxPosition()), 0).toShort().getBytes()
        val endPosition = max(min((getMaxPosition() * endRatio).toInt(), getMaxPosition()), 0).toShort().getBytes()
        val slowStartTime = slowStartLevel.time
        // duration is extended by the slow start time in seconds, capped at maxDuration
        val dDuration = max(min(maxDuration, duration + slowStartTime / 1000), 0).toShort().getBytes()
        // The last field is the level's raw time in milliseconds, while the duration field got it
        // in seconds; for example, LIGHT sends 2000 here and turns a duration of 10 into 12.
        return byteArrayOf(header, direction, *startPosition, *endPosition, *dDuration, *slowStartTime.toShort().getBytes())
    }

    private fun getMaxPosition(): Int = 10000

}
