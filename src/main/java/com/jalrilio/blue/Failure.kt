/*
 * Wraps an ErrorCode as a failed StatusCode and prints its message.
 */
package com.jalrilio.blue

data class Failure(override val code: ErrorCode) : StatusCode() {

    override fun toString(): String = "[StatusCode:ERROR ($code)]"

}
