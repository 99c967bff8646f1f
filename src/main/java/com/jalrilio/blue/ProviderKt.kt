@file:JvmName("ProviderKt")

package com.jalrilio.blue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * 蓝牙作用域
 */
val bleScope: CoroutineScope
    get() = ProviderImp.scope

/**
 * 蓝牙专用线程池子
 */
val Dispatchers.BLE: CoroutineContext
    get() = ProviderImp.dispatcher

/**
 * 日志输出
 * 通过 [ProviderImp.allowDebugLog] 控制
 */
internal inline fun checkDebug(block: () -> Unit) {
    // Inlined, so no lambda is allocated and the block's work is skipped while debug logging is
    // off.
    if (ProviderImp.allowDebugLog) block()
}
