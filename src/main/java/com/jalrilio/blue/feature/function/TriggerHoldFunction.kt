/*
 * Hold-trigger functions with readable labels; TriggerControlFeatureImpl offers only five of these
 * nine.
 */
package com.jalrilio.blue.feature.function

enum class TriggerHoldFunction(val value : String) {
    NONE("None"),
    PAN_AND_TILT("Pan&Tilt Follow"),
    PAN("Pan Follow"),
    TILT("Tilt Follow"),
    ROLL("Roll Follow"),
    ALL_LOCK("All Lock"),
    QUICK_FOLLOW("Quick Follow"),
    FPV("FPV"),
    FOCUS("Focus"),
}
