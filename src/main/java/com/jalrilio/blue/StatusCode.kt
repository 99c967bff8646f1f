package com.jalrilio.blue

/**
 * Sealed: results are Success or a Failure carrying an ErrorCode.
 */
sealed class StatusCode {

    /** Why it failed; null for success. */
    open val code: ErrorCode? get() = null

    companion object {
        val success = Success

        fun fail(code: ErrorCode): Failure {
            return Failure(code)
        }
    }
}
