/*
 * These are movement directions, each with a byte value: NONE 0, SHRINK 1, STRETCH 2.
 */
package com.jalrilio.blue.feature.function.slypod

enum class Direction(val value: Byte) {
    NONE(0),
    SHRINK(1),
    STRETCH(2)
}
