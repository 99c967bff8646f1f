/*
 * Defines the public Bluetooth provider contract: a debug-log switch, a device filter, an adapter
 * state flow, capability checks, open and close calls returning StatusCode, and lookup of a device
 * by address. Top-level helpers expose a coroutine scope, a dispatcher and the debug-log gate. All
 * of them read from ProviderImp, so they share its state.
 */
package com.jalrilio.blue

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.jalrilio.blue.device.Device
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow

interface Provider {

    /**
     * 日志输出设置
     */
    var allowDebugLog: Boolean
    /**
     * 设备过滤规则设置（过滤需要进行的操作设备）
     */
    var filterOperation: (BluetoothDevice) -> Boolean
    /**
     * 手机蓝牙状态流
     */
    val stateFlow: StateFlow<BluetoothState>
    /**
     * 手机蓝牙是否支持
     */
    val hasBluetooth: Boolean

    /**
     * 初始化
     *
     * @param context 上下文
     */
    fun initialize(context: Context)

    /**
     * 判断是否支持 Ble设备
     */
    val isSupportedBLE: Boolean

    /**
     * 打开ble蓝牙
     */
    suspend fun open(): StatusCode

    /**
     * 关闭ble蓝牙
     */
    suspend fun close(): StatusCode

    /**
     * 获取设备
     *
     * @param address 地址
     */
    fun getDevice(address: String): Device?

}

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
    // Because checkDebug is inline, the block runs only when allowDebugLog is set, and any log
    // text it would build is skipped otherwise.
    if (ProviderImp.allowDebugLog) block()
}
