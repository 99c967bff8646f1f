/*
 * Converts library device objects into plain string-keyed maps for outward reporting. Enum fields
 * such as product, program and connection state are flattened to ordinals, so the receiver gets
 * integers whose meaning depends on declaration order.
 */
package com.jalrilio.blelib.ext

import com.jalrilio.blue.device.ConnectCompleted
import com.jalrilio.blue.device.ConnectFailed
import com.jalrilio.blue.device.Connected
import com.jalrilio.blue.device.Connecting
import com.jalrilio.blue.device.ConnectionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.device.Disconnected
import com.jalrilio.blue.device.Disconnecting
import com.jalrilio.blue.device.Unknown
import com.jalrilio.blue.feature.function.ShutterTimeOption

/**
 * 处理扩展
 */
internal fun Device.toMap(): Map<String, Any?> {

    // Keys are fixed strings; the device address is exposed under deviceId, the same name
    // MethodArguments uses.
    return mapOf(
        "name" to name,
        "deviceId" to address,
        "product" to product.ordinal,
        "program" to program.ordinal,
        "hardware" to hardware.toMap(),
        "firmware" to firmware.toMap(),
        "state" to state.convertToConnectState()
    )
}

/**
 * @return 转换对外部分的连接状态
 */
internal fun ConnectionState.convertToConnectState() = when (this) {
    // Unknown and Disconnected both collapse to DISCONNECTED, ordinal 0; for example Connected
    // yields CONNECTED, ordinal 2.
    Unknown, Disconnected -> ConnectState.DISCONNECTED
    Disconnecting -> ConnectState.DISCONNECTING
    Connecting -> ConnectState.CONNECTING
    ConnectCompleted -> ConnectState.COMPLETED
    is ConnectFailed -> ConnectState.FAILED
    Connected -> ConnectState.CONNECTED
}.ordinal

/**
 * The option's msg is exposed under the key name, next to its value.
 */
internal fun ShutterTimeOption.toMap(): Map<String, Any?> =
    mapOf(
        "name" to msg,
        "value" to value
    )
