/*
 * Pairs an Euler angle with an index for sendPoint and the colossusTargetPoint flow.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort

data class ColossusTargetPoint(
    val euler: AxisShort = AxisShort(),
    val index: Int = 0
)
