/*
 * Serves Flutter method-channel calls for Bluetooth devices: it returns device info, requests an
 * RSSI read, lists connected devices filtered by name, and starts or stops per-device listeners.
 * Each listener is a coroutine on a Default-dispatcher scope. It collects a device's state or RSSI
 * flow and forwards every value through sendMessage, which posts it to the event channel on the
 * main thread. In this code, the connection-state collector is what adds devices to the shared
 * connectedPools map on completed and removes them on disconnected. readDeviceInfo, rssi and
 * sysConnectedDevices read from that map, and release cancels every listener job.
 */
package com.jalrilio.blelib.core.device

import android.util.Log
import com.jalrilio.blelib.common.PluginConstants
import com.jalrilio.blelib.ext.convertToConnectState
import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.Bluetooth
import com.jalrilio.blue.device.ConnectionState
import com.jalrilio.blue.device.Device
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * onDisconnected is called from the state collector after the device has been removed from
 * connectedPools, so the callback already sees the pool without it.
 */
class DeviceMethod(
    private val bluetooth: Bluetooth,
    private val eventChannel: MethodChannel,
    internal val onDisconnected: ((address: String) -> Unit)
) : MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Shared by every instance of this class; changed by the connectState collectors in the
         * background while calls on the main thread read it, so it is a concurrent map.
         */
        val connectedPools: MutableMap<String, Device> by lazy { ConcurrentHashMap() } //已连接的设备
    }

    /**
     * Jobs launched here are stored in the two maps below, keyed by device address, so they can be
     * cancelled one at a time or all together.
     */
    private val defaultScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default) }
    /**
     * A null value marks a cancelled listener; the duplicate check treats null like a missing key,
     * so the listener can be started again.
     */
    private val deviceConnectionStateMap: MutableMap<String, Job?> by lazy { linkedMapOf() }
    private val deviceRssiMap: MutableMap<String, Job?> by lazy { linkedMapOf() }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments

        when (call.method) {
            "readDeviceInfo" -> {
                val address = arguments.toString()
                val device = connectedPools[address]

                if (device == null) {
                    result.error(call.method, "未发现设备($address)", null)
                    return
                }

                val map = device.toMap()

                Log.i("DeviceMethod", "METHOD_NAME_READ_DEVICE_INFO >>> map:$map")
                result.success(map)
            }
            "rssi" -> {
                val address = arguments.toString()
                val device = connectedPools[address]

                if (device == null) {
                    result.error(call.method, "未发现设备($address)", null)
                    return
                }

                // The call succeeds with true as soon as the read has been requested; it does not
                // wait for a value.
                device.readRssi()
                result.success(true)
            }
            "sysConnectedDevices" -> {
                Log.i("DeviceMethod", "METHOD_NAME_SYS_CONNECTED_DEVICES size:${connectedPools.size}")

                // The argument is a list of name fragments; an empty list means no filter.
                if (arguments !is List<*>) {
                    result.error(call.method, "参数类型错误($arguments)", "")
                    return
                }

                // Names match case-insensitively on any fragment: ["ab"] keeps a device named
                // "MyAB-1". A null element becomes "", which every name contains.
                val map = connectedPools.filter { (_, device) ->
                    if (arguments.isEmpty()) true else
                        arguments.firstOrNull { device.name.contains(it?.toString() ?: "", true) } != null
                }.values.map { it.toMap() }

                map.forEach {
                    Log.i("DeviceMethod", "获取已连接的设备 -> device:$it")
                }
                result.success(map)
            }
            "listen" -> {
                val deviceParameter = getDeviceArguments(arguments.toString())

                if (deviceParameter == null) {
                    result.error(call.method, "数据错误($arguments)", "")
                    return
                }

                // The device is looked up in bluetooth.devices rather than connectedPools, so a
                // state listener can be attached before the connection completes.
                val device = bluetooth.devices.firstOrNull { it.address == deviceParameter.deviceId }

                if (device == null) {
                    result.error(call.method, "未发现的设备(${deviceParameter.deviceId})", "")
                    return
                }

                // An unknown property starts nothing but still returns true.
                when (deviceParameter.property) {
                    "connectState" -> deviceConnectionStateListener(device)
                    "rssi" -> deviceRssiListener(device)
                }
                result.success(true)
            }
            "cancel" -> {
                // Cancelling does not check that the device exists; an unknown id just finds no
                // job.
                val deviceParameter = getDeviceArguments(arguments.toString())

                if (deviceParameter == null) {
                    result.error(call.method, "数据错误($arguments)", "")
                    return
                }

                when (deviceParameter.property) {
                    "connectState" -> cancelDeviceConnectionStatusJob(deviceParameter.deviceId)
                    "rssi" -> cancelRssiListener(deviceParameter.deviceId)
                }
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * The argument must be "device", the id and the property joined by SPLIT_KEY_FIELD. Parts
     * after the third are ignored. Fewer than three parts, a different first part, or an empty id
     * or property all give null.
     */
    private fun getDeviceArguments(arguments: String): DeviceArguments? {
        val split = arguments.split(PluginConstants.SPLIT_KEY_FIELD)
        return if (split.size < 3) null else {
            if (split[0] == "device" && split[1].isNotEmpty() && split[2].isNotEmpty()) DeviceArguments(split[0], split[1], split[2]) else null
        }
    }

    /**
     * 监听设备连接状态
     * @param device Device
     */
    private fun deviceConnectionStateListener(device: Device) {
        // At most one state collector runs per address; repeated listen calls are ignored while a
        // job is stored.
        if (deviceConnectionStateMap[device.address] != null) return

        val job = defaultScope.launch {
            device.stateFlow.collect { connectionState ->
                sendMessage("device;${device.address};connectState", connectionState.convertToConnectState())
                // The event is sent before the pool is updated, so a Flutter handler reacting to
                // it may still see the previous pool contents.
                if (connectionState == ConnectionState.disconnected) {
                    connectedPools.remove(device.address)
                    onDisconnected(device.address)
                } else if (connectionState == ConnectionState.completed) {
                    connectedPools[device.address] = device
                }
            }
        }
        deviceConnectionStateMap[device.address] = job
    }

    /**
     * 取消设备连接状态活动
     * @param deviceId String
     */
    private fun cancelDeviceConnectionStatusJob(deviceId: String) {
        deviceConnectionStateMap[deviceId]?.cancel()
        // The key is kept with a null value rather than removed.
        deviceConnectionStateMap[deviceId] = null
    }

    /**
     * 取消所有设备连接状态活动
     */
    private fun cancelAllDeviceConnectionStatusJob() {
        deviceConnectionStateMap.forEach {
            it.value?.cancel()
        }
        // Clearing the map lets every device be listened to again; connectedPools itself is left
        // unchanged.
        deviceConnectionStateMap.clear()
    }

    private fun deviceRssiListener(device: Device) {
        if (deviceRssiMap[device.address] != null) return

        val job = defaultScope.launch {
            // Each RSSI value is converted to Int before it is sent.
            device.rssiFlow.collect { rssi ->
                sendMessage("device;${device.address};rssi", rssi.toInt())
            }
        }

        deviceRssiMap[device.address] = job
    }

    /**
     * 取消设备信号监听
     * @param deviceId String
     */
    private fun cancelRssiListener(deviceId: String) {
        deviceRssiMap[deviceId]?.cancel()
        deviceRssiMap[deviceId] = null
    }

    /**
     * 取消所有设备信号监听
     */
    private fun cancelAllRssiListener() {
        deviceRssiMap.forEach {
            it.value?.cancel()
        }
        deviceRssiMap.clear()
    }

    /**
     * 事件通道发送消息
     * @param method 方法
     * @param arguments 参数
     */
    internal fun sendMessage(method: String, arguments: Any?) {
        // Collectors run on Default, but invokeMethod on a Flutter channel has to run on the
        // platform main thread, so every message is posted to Dispatchers.Main.
        CoroutineScope(Dispatchers.Main).launch {
            eventChannel.invokeMethod(method, arguments)
        }
    }

    /**
     * 释放模块
     */
    fun release() {
        // The order does not matter here; both calls cancel jobs and empty their own map.
        cancelAllDeviceConnectionStatusJob()
        cancelAllRssiListener()
    }
}
