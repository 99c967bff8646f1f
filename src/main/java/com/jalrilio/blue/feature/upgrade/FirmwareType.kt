/*
 * Pairs each of two firmware kinds with an integer code.
 */
package com.jalrilio.blue.feature.upgrade

enum class FirmwareType(val value: Int) {
    FIRMWARE(0x01),
    CHIP(0x02),
}
