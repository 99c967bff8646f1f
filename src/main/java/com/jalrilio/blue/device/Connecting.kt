/*
 * Singleton state for an attempt in progress; isConnected, unused and used all reject it.
 */
package com.jalrilio.blue.device

object Connecting : ConnectionState() {
    override fun toString(): String {
        return "连接中..."
    }
}
