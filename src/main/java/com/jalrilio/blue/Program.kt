/*
 * Program kind running on a device; Device.toMap exports its ordinal.
 */
package com.jalrilio.blue

/**
 * 程序类型
 */
enum class Program {

    UNKNOWN,
    NORMAL,
    BOOT;

}
