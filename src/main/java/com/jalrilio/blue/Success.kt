/*
 * Singleton success status whose text form is a fixed label.
 */
package com.jalrilio.blue

object Success : StatusCode() {

    override fun toString(): String {
        return "[StatusCode: ${"SUCCESS"}]"
    }
}
