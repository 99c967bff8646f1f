package com.jalrilio.blue

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.jalrilio.blue.device.Device
import kotlinx.coroutines.flow.StateFlow

/**
 * open and close suspend and return a StatusCode; a Failure carries the ErrorCode that explains
 * what went wrong.
 */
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
