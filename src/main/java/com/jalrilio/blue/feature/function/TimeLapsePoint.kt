/*
 * A mutable data class for one path point, with each field defaulting to zero or a new AxisShort.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort

data class TimeLapsePoint(
    var index: Int = 0,
    var duration: Int = 0,
    var focusPosition: Int = 0,
    var euler: AxisShort = AxisShort(),
)
