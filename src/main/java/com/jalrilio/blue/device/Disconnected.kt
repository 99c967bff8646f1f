/*
 * Singleton state for a closed link; unused accepts it, isConnected and used reject it.
 */
package com.jalrilio.blue.device

object Disconnected : ConnectionState() {
    override fun toString(): String {
        return "已断开"
    }
}
