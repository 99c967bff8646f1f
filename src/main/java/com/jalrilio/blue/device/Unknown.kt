/*
 * Initial connection state; printing it gives a fixed Chinese label.
 */
package com.jalrilio.blue.device

object Unknown : ConnectionState() {

    override fun toString(): String {
        return "未知，初始"
    }
}
