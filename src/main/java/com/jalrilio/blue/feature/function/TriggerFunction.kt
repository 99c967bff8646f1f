/*
 * Trigger tap functions, each paired with a readable label string.
 */
package com.jalrilio.blue.feature.function

enum class TriggerFunction(val value : String) {
    NONE("None"),
    RECENTER("Re-center"),
    SELFIE("Selfie"),
    SHUTTER("Shutter"),
    FOCUS("Focus");
}
