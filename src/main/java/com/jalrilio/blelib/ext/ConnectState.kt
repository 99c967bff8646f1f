/*
 * Outward-facing connection states; callers receive their ordinals, so the order of the constants
 * matters.
 */
package com.jalrilio.blelib.ext

/**
 * 设备状态
 */
enum class ConnectState {

    DISCONNECTED,
    CONNECTING,
    CONNECTED,

    COMPLETED,

    DISCONNECTING,
    FAILED
}
