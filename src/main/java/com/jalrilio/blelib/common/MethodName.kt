/*
 * Names the callable operations as string constants, one per operation, each documented in
 * Chinese; being const val, every value is copied into callers at compile time. Most values are
 * plain camelCase words, but METHOD_NAME_READ_RSSI holds "rssi", the same text as
 * Args.propertyRssi.
 */
package com.jalrilio.blelib.common

object MethodName {

    /**
     * 平台版本
     */
    const val METHOD_NAME_PLATFORM_VERSION = "getPlatformVersion"

    /**
     * 开始搜索蓝牙设备
     */
    const val METHOD_NAME_START_DEVICE_SCAN = "startDeviceScan"

    /**
     * 停止搜索蓝牙设备
     */
    const val METHOD_NAME_STOP_DEVICE_SCAN = "stopDeviceScan"

    /**
     * 连接设备
     */
    const val METHOD_NAME_CONNECT = "connect"

    /**
     * 断开连接设备
     */
    const val METHOD_NAME_DISCONNECT = "disconnect"

    /**
     * 是否正在搜索设备
     */
    const val METHOD_NAME_IS_SCANNING = "isScanning"

    /**
     * 是否打开蓝牙
     */
    const val METHOD_NAME_IS_BLE_OPEN = "isBleOpen"

    /**
     * 蓝牙中心
     */
    const val METHOD_NAME_CENTRAL = "central"

    /**
     * 设置搜索配置
     */
    const val METHOD_NAME_SET_SCAN_CONFIG = "setScanConfig"

    /**
     * 启动蓝牙
     */
    const val METHOD_NAME_ENABLE_BLE = "enableBle"

    /**
     * 关闭蓝牙
     */
    const val METHOD_NAME_DISABLE_BLE = "disableBle"

    /**
     * 取消某些操作或流
     */
    const val METHOD_NAME_CANCEL = "cancel"

    /**
     * 监听某些操作或流
     */
    const val METHOD_NAME_LISTEN = "listen"

    /**
     * 获取设备信息
     */
    const val METHOD_NAME_READ_DEVICE_INFO = "readDeviceInfo"

    /**
     * 获取rssi
     */
    const val METHOD_NAME_READ_RSSI = "rssi"

    /**
     * 查询所有操作类
     */
    const val METHOD_NAME_FEATURE = "feature"

    /**
     * 查询指定操作类
     */
    const val METHOD_NAME_FIND_FEATURE = "findFeature"

    /**
     * 查询设备
     */
    const val METHOD_NAME_DEVICE = "device"

    /**
     * 系统已连接设备
     */
    const val METHOD_NAME_SYS_CONNECTED_DEVICES = "sysConnectedDevices"

    /**
     * The motion control pair has no doc comment; its values follow the same camelCase pattern,
     * "motionControlStart" and "motionControlStop".
     */
    const val METHOD_NAME_MOTION_CONTROL_START = "motionControlStart"

    /**
     * Its value differs from METHOD_NAME_MOTION_CONTROL_START's only in its last word, so callers
     * must match the full string.
     */
    const val METHOD_NAME_MOTION_CONTROL_STOP = "motionControlStop"
}
