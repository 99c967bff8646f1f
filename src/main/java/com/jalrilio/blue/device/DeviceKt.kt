package com.jalrilio.blue.device

import com.jalrilio.blue.feature.Feature

/**
 * 寻找目标功能
 */
inline fun <reified F : Feature> Device.find(): F? {
    // Returns the first feature of type F in list order, or null if none matches or the list is
    // empty.
    if (features.isEmpty()) return null
    for (feature in features) {
        if (feature is F) return feature
    }
    return null
}

/**
 * 设备是否已经连接成功（包括等待初始化与初始化完毕）
 */
val ConnectionState.isConnected get() = this == Connected || this == ConnectCompleted

/**
 * 指示连接句柄是否已经完全不可用
 */
val ConnectionState.unused
    get() = (this == ConnectionState.disconnected || this == ConnectionState.disconnecting || this == ConnectionState.unknown || this is ConnectFailed)

/**
 * 状态是否已经连接成功
 */
val ConnectionState.used get() = this == ConnectionState.completed
