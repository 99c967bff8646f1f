/*
 * Names the three axes, each with its one-byte code.
 */
package com.jalrilio.blue.data

/**
 * 轴定义
 */
enum class Axis(val value: Byte) {
    ROLL(0x00),
    TILT(0x01),
    PAN(0x02)
}
