/*
 * Singleton state for a live link awaiting initialization; isConnected accepts it, used does not.
 */
package com.jalrilio.blue.device

/**
 * 设备已经连接上了，但是还没有初始化完毕
 *
 * @see [ConnectCompleted]
 */
object Connected : ConnectionState() {
    override fun toString(): String {
        return "已连接，等待初始化"
    }
}
