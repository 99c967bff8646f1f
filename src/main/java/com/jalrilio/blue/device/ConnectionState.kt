package com.jalrilio.blue.device

import com.jalrilio.blue.ErrorCode

/**
 * 连接状态
 */
sealed class ConnectionState {
    /**
     * Lower-case aliases for the states. failed creates a new ConnectFailed on every call.
     */
    companion object {
        val unknown = Unknown
        val disconnected = Disconnected
        val disconnecting = Disconnecting
        val connecting = Connecting
        val connected = Connected
        val completed = ConnectCompleted
        fun failed(code: ErrorCode) = ConnectFailed(code)
    }
}
