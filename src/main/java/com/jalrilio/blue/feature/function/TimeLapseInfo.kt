/*
 * Holds the settings and progress values for a time-lapse: four Int timing values, a point count,
 * path points keyed by Int, an elapsed-time Int and an AxisShort euler value. All fields are
 * mutable vars, and a null-tolerant copy builds new instances from the current ones.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort

data class TimeLapseInfo(
    var intervalTime: Int = 0,
    var totalTime: Int = 0,
    var shutterTime: Int = 0,
    var fps: Int = 0,
    var pointNum: Int = 0,
    var pathPoints: MutableMap<Int, TimeLapsePoint> = mutableMapOf(),
    var alreadyTime: Int = 0,
    var euler: AxisShort = AxisShort(),
) {
    // Copies this info, keeping the current value for every null argument
    fun copy(
        intervalTime: Int? = null,
        totalTime: Int? = null,
        shutterTime: Int? = null,
        fps: Int? = null,
        pointNum: Int? = null,
        pathPoints: MutableMap<Int, TimeLapsePoint>? = null,
        alreadyTime: Int? = null,
        euler: AxisShort? = null,
    ): TimeLapseInfo {
        // Only non-null arguments replace fields, so no field can be cleared. pathPoints and euler
        // are passed by reference, so the copy and the source share the same map and AxisShort
        // unless new ones are given.
        return TimeLapseInfo(
            intervalTime ?: this.intervalTime,
            totalTime ?: this.totalTime,
            shutterTime ?: this.shutterTime,
            fps ?: this.fps,
            pointNum ?: this.pointNum,
            pathPoints ?: this.pathPoints,
            alreadyTime ?: this.alreadyTime,
            euler ?: this.euler,
        )
    }
}
