/*
 * Holds one Boolean flag each for ltr and ttb.
 */
package com.jalrilio.blue.feature.function

data class JoystickHabit(
    val ltr: Boolean,
    val ttb: Boolean
)
