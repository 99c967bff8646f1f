/*
 * Calibration lifecycle: None before any run, Calibrating once started, then Success or Failure.
 */
package com.jalrilio.blue.feature.function

enum class CalibrationState {None, Calibrating, Success, Failure }
