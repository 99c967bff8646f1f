/*
 * Assigns the four direction keys byte codes 1 to 4.
 */
package com.jalrilio.blue.feature.function

enum class GCPKeyDefinition(val value: Byte) {
    UP(1),
    DOWN(2),
    RIGHT(3),
    LEFT(4)
}
