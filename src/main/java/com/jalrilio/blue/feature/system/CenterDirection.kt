/*
 * Two center directions, each carrying the one-byte value stored with it.
 */
package com.jalrilio.blue.feature.system

enum class CenterDirection(val value: Byte) {
    FRONT(0x01),
    BACK(0x02)
}
