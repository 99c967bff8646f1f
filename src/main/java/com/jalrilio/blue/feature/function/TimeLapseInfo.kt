package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort

/**
 * All fields are mutable, so instances may change after being placed in a StateFlow or map.
 */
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
        intervalTime: Int?,
        totalTime: Int?,
        shutterTime: Int?,
        fps: Int?,
        pointNum: Int?,
        pathPoints: MutableMap<Int, TimeLapsePoint>?,
        alreadyTime: Int?,
        euler: AxisShort?,
    ): TimeLapseInfo {
        // Null arguments keep the current value. The pathPoints map and euler object are shared,
        // not duplicated, so mutating them affects both instances.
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
