/*
 * Maps each slow-start level to a time in milliseconds, from 3000 for ULTRA_LIGHT down to 0 for
 * HEAVY.
 */
package com.jalrilio.blue.feature.function.slypod

enum class SlowStartLevel{
    ULTRA_LIGHT,
    LIGHT,
    MEDIUM,
    HEAVY;

    val time: Int
        get() = when(this){
            ULTRA_LIGHT -> 3000
            LIGHT -> 2000
            MEDIUM -> 1000
            HEAVY -> 0
        }
}
