/*
 * Holds the grid parameters passed to setColossusParam. Every field defaults to zero.
 */
package com.jalrilio.blue.feature.function

data class ColossusParam(
    val horizontalDegree: Int = 0,
    val verticalDegree: Int = 0,
    val horizontalNum: Int = 0,
    val verticalNum: Int = 0,
    val intervalTime: Int = 0,
)
