package com.jalrilio.blue.device

import com.jalrilio.blue.ErrorCode

/**
 * 连接状态
 */
sealed class ConnectionState {
    /**
     * Lower-case aliases for the states, read at each use: a state object may be the first to
     * load this class, before its own instance is set. failed creates a new ConnectFailed on every
     * call.
     */
    companion object {
        val unknown get() = Unknown
        val disconnected get() = Disconnected
        val disconnecting get() = Disconnecting
        val connecting get() = Connecting
        val connected get() = Connected
        val completed get() = ConnectCompleted
        fun failed(code: ErrorCode) = ConnectFailed(code)
    }
}
