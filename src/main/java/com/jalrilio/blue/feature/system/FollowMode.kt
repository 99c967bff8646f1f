/*
 * Gimbal follow modes and their mapping to per-axis follow flags, in both directions. The
 * axisBoolean property gives each mode's roll, tilt and pan flags, and bytes caches their encoded
 * form. The from function maps a flag set back to a mode.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.data.AxisBoolean

enum class FollowMode {
    UNKNOWN,
    ALL_LOCK,
    PAN,
    TILT,
    ROLL,
    PAN_AND_TILT,
    PAN_AND_ROLL,
    TILT_AND_ROLL,
    ALL_FOLLOW,
    FPV;

    /**
     * UNKNOWN and ALL_LOCK both give all flags false, and FPV gives the same all-true flags as
     * ALL_FOLLOW.
     */
    val axisBoolean: AxisBoolean
        get() = when (this) {
            PAN -> AxisBoolean(roll = false, tilt = false, pan = true)
            TILT ->  AxisBoolean(roll = false, tilt = true, pan = false)
            ROLL ->  AxisBoolean(roll = true, tilt = false, pan = false)
            PAN_AND_TILT -> AxisBoolean(roll = false, tilt = true, pan = true)
            PAN_AND_ROLL -> AxisBoolean(roll = true, tilt = false, pan = true)
            TILT_AND_ROLL -> AxisBoolean(roll = true, tilt = true, pan = false)
            ALL_FOLLOW -> AxisBoolean(roll = true, tilt = true, pan = true)
            FPV -> AxisBoolean(roll = true, tilt = true, pan = true)
            else -> AxisBoolean(roll = false, tilt = false, pan = false)
        }

    /**
     * Computed once per constant on first use and reused after that.
     */
    val bytes: ByteArray by lazy { axisBoolean.bytes }

    companion object {
        /**
         * FPV is never returned, because all-true flags map to ALL_FOLLOW, so FPV.axisBoolean maps
         * back to ALL_FOLLOW.
         */
        fun from(axisBoolean: AxisBoolean): FollowMode {
            with(axisBoolean) {
                return when {
                    roll && tilt && pan -> ALL_FOLLOW
                    !roll && !tilt && !pan -> ALL_LOCK
                    roll && !tilt && !pan -> ROLL
                    !roll && tilt && !pan -> TILT
                    !roll && !tilt && pan -> PAN
                    roll && tilt && !pan -> TILT_AND_ROLL
                    roll && !tilt && pan -> PAN_AND_ROLL
                    !roll && tilt && pan -> PAN_AND_TILT
                    else -> UNKNOWN // 一般不会返回这个
                }
            }
        }
    }
}
