/*
 * Singleton state while a link is being torn down; unused already counts it unusable.
 */
package com.jalrilio.blue.device

object Disconnecting : ConnectionState() {
    override fun toString(): String {
        return "正在断开连接"
    }
}
