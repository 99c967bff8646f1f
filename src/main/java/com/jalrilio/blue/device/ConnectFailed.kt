/*
 * State carrying the ErrorCode of a failed connection; unused matches it by type, not equality.
 */
package com.jalrilio.blue.device

import com.jalrilio.blue.ErrorCode

/**
 * 连接失败
 */
class ConnectFailed(val code: ErrorCode) : ConnectionState() {
    override fun toString(): String {
        return "连接失败($code)"
    }
}
