/*
 * Numbers six press events, from a single press to hold start and stop, as byte codes 1 to 6.
 */
package com.jalrilio.blue.feature.function

enum class GCPEventDefinition(val value: Byte) {
    ONE(1),
    TWICE(2),
    TRIPLE(3),
    LONG(4),
    HOLD_START(5),
    HOLD_STOP(6)
}
