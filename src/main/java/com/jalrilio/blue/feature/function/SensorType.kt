/*
 * Sensor format categories as plain constants, carrying no dimensions or values.
 */
package com.jalrilio.blue.feature.function

enum class SensorType {
    FULL_FRAME, APS_C, CANON_APS_C, CANON_APS_H, M4_3, INCHES_2_3;
}
