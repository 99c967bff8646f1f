/*
 * Lists which axes are unlocked for manual positioning and converts between these modes and
 * AxisBoolean flags. The bytes of each mode come from its AxisBoolean form.
 */
package com.jalrilio.blue.data

/**
 * 手动控制双轴与三轴锁
 * 用于控制云台各个轴
 */
enum class ManualPositionMode {
    UNKNOWN,
    ALL_LOCK,
    PAN,
    TILT,
    ROLL,
    PAN_AND_TILT,
    PAN_AND_ROLL,
    TILT_AND_ROLL,
    ALL;

    companion object {
        /**
         * The order of the branches matters, because the all-on and all-off cases are matched
         * before the single-axis and two-axis cases. For example, tilt and pan on with roll off
         * skips every earlier branch and gives PAN_AND_TILT.
         */
        fun axisBooleanConvertTo(axisBoolean: AxisBoolean) : ManualPositionMode {
            val roll = axisBoolean.roll
            val tilt= axisBoolean.tilt
            val pan = axisBoolean.pan
            return when {
                roll && (tilt && pan) -> ALL
                (!roll) && (!(tilt || pan)) -> ALL_LOCK
                roll && !(tilt || pan) -> ROLL
                tilt && !(roll || pan) -> TILT
                pan && !(roll || tilt) -> PAN
                (roll && tilt) && !pan -> TILT_AND_ROLL
                (roll && pan) && !tilt -> PAN_AND_ROLL
                (tilt && pan) && !roll -> PAN_AND_TILT
                else -> UNKNOWN
            }
        }
    }

    /**
     * Both UNKNOWN and ALL_LOCK map to all-false, so converting UNKNOWN there and back yields
     * ALL_LOCK.
     */
    fun convertToAxisBoolean() : AxisBoolean {
        return when(this) {
            PAN -> AxisBoolean(pan = true)
            TILT -> AxisBoolean(tilt = true)
            ROLL -> AxisBoolean(roll = true)
            PAN_AND_TILT -> AxisBoolean(tilt = true, pan = true)
            PAN_AND_ROLL -> AxisBoolean(roll = true, pan = true)
            TILT_AND_ROLL -> AxisBoolean(tilt = true, roll = true)
            ALL -> AxisBoolean(roll = true, tilt = true, pan = true)
            else -> AxisBoolean()
        }
    }

    /**
     * The value is built on first access and reused for that constant. For example, PAN_AND_ROLL
     * gives the bytes 1, 0, 1.
     */
    val bytes: ByteArray by lazy {
        this.convertToAxisBoolean().bytes
    }
}
