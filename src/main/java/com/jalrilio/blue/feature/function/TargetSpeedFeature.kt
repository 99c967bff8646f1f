/*
 * Contract for a suspend call setting target speed from an AxisShort.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.feature.Feature

interface TargetSpeedFeature : Feature {
    suspend fun setTargetSpeed(speed: AxisShort)
}
