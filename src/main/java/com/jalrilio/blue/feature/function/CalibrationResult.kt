/*
 * Pairs a calibration type with its state and an optional axis, null by default.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.Axis

data class CalibrationResult(
    val type: CalibrationType,
    val state: CalibrationState,
    val axis: Axis? = null
)
