/*
 * These are wheel functions with text values; the device receives list positions instead.
 */
package com.jalrilio.blue.feature.function

enum class WheelFunction(val value: String) {
    NONE("None"),
    FOCUS1("F1"),
    FOCUS2("F2"),
    FOCUS_E("FE"),
    ROLL("Roll"),
    TILT("Tilt"),
    PAN("Pan")
}
