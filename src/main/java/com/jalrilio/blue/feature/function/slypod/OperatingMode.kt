package com.jalrilio.blue.feature.function.slypod

/**
 * Each mode carries a fixed byte, and NONE (0) is RunningInfo's default.
 */
enum class OperatingMode(val value: Byte) {
    NONE(0),

    // 普通速度模式
    SPEED(1),

    // 跟随模式
    FOLLOW(2),

    // 分段速度模式
    SEGMENTATION(3),

    // 步进模式
    STEP(4),

    // 变速模式
    VARIABLE_SPEED(5),

    // 加速模式
    ACCELERATION_SPEED(6),

    // 回转模式
    CYCLIC(7)
}
