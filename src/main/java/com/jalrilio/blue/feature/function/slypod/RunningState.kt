/*
 * Lists the run states, each carrying its byte code in value.
 */
package com.jalrilio.blue.feature.function.slypod

enum class RunningState(val value: Byte) {
    UNKNOWN(0),
    ZEROING(1),
    PREPARE(2),
    RUNNING(3),
    COMPLETED(4),
    ERROR(5)
}
