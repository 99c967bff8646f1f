package com.jalrilio.blelib.common

/**
 * Both channel names must match the Dart side exactly. The event channel name is the method
 * channel name plus "/event".
 */
object PluginConstants {
    /**
     * 蓝牙一些状态的分隔符
     */
    const val SPLIT_KEY_FIELD = ";"

    /**
     * dart 端调用 android 平台端能力
     */
    const val METHOD_CHANNEL_BLE = "lib_blue"

    /**
     * 蓝牙监听回调
     */
    const val EVENT_CHANNEL_BLE = "lib_blue/event"
}
