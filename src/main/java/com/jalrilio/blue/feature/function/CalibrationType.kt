/*
 * Calibration kinds. None is what reply frames for unrelated commands map to, and those frames are
 * then ignored.
 */
package com.jalrilio.blue.feature.function

enum class CalibrationType {
    None,

    /**
     * 一键校准
     */
    OneKey,

    /**
     * 加速度计校准
     */
    Accelerometer,

    /**
     * 陀螺仪校准
     */
    Gyro,

    /**
     * 机械角校准
     */
    Mechanical,

    /**
     * 电气角校准
     */
    Electrical
}
