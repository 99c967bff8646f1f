/*
 * Result sign as an Int: MINUS -1, BALANCE 0, PLUS 1, NONE 2.
 */
package com.jalrilio.blue.feature.function

enum class ResultState(val value: Int) {
    MINUS(-1), BALANCE(0), PLUS(1), NONE(2);
}
