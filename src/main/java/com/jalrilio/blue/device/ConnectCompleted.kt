/*
 * Singleton state for a connected, fully initialized link; isConnected and used both accept it.
 */
package com.jalrilio.blue.device

object ConnectCompleted : ConnectionState() {
    override fun toString(): String {
        return "连接完成，初始化完毕"
    }
}
