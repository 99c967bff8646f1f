/*
 * Declares calibration started by type, with an optional axis that defaults to null, and exposes
 * its outcome as a state flow.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface CalibrationFeature : Feature {

    suspend fun startCalibration(type: CalibrationType, axis: Axis? = null)

    val calibrationResult: StateFlow<CalibrationResult>
}
