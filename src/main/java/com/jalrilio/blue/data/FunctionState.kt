/*
 * Gives each function state its byte code, from 0x00 for NONE up to 0x06 for FAILURE.
 */
package com.jalrilio.blue.data

/**
 * 功能属性开关
 */
enum class FunctionState(val value: Byte) {
    NONE(0x00),
    /**
     * 功能控制
     */
    CONTROL(0x01),

    /**
     * 功能启动
     */
    START(0x02),

    /**
     * 功能停止
     */
    END(0x03),

    /**
     * 在特定状态下，功能不可用
     */
    UNUSABLE(0x04),

    /**
     * 成功
     */
    SUCCESS(0x05),

    /**
     * 失败
     */
    FAILURE(0x06),
}
