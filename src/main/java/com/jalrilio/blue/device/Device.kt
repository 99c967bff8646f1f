/*
 * Defines the contract for a Bluetooth device handle: connection state and RSSI are published as
 * StateFlows, with plain getters that read their current values. Connecting, disconnecting,
 * decoding, frame creation and sending are left to implementations. The default create overloads
 * build a frame through the abstract two-argument create, then overwrite GCP header fields only
 * when asGCP returns a frame. The send overloads wrap those create calls. Top-level helpers look
 * up features by type and sort ConnectionState values into connected, unusable and fully
 * initialized groups.
 */
package com.jalrilio.blue.device

import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.feature.Feature
import kotlinx.coroutines.flow.StateFlow

/**
 * 蓝牙设备接口
 */
interface Device {

    /**
     * 设备连接状态
     */
    val stateFlow: StateFlow<ConnectionState>
    /**
     * Reads stateFlow.value on every access, so it gives the state at that moment; collect
     * stateFlow to follow changes.
     */
    val state: ConnectionState get() = stateFlow.value

    /**
     * 设备信号流
     */
    val rssiFlow: StateFlow<Int>
    val rssi: Int get() = rssiFlow.value

    /**
     * 设备功能特性支持列表
     */
    val features: List<Feature>

    /**
     * 设备协议
     */
    val program: Program

    /**
     * 设备产品信息
     */
    val product: Product

    /**
     * 硬件版本号
     */
    val hardware: Version

    /**
     * 固件版本号
     */
    val firmware: Version

    /**
     * 设备名称
     */
    val name: String

    /**
     * 设备 ble 连接地址
     */
    val address: String

    /**
     * 设备唯一标识符
     */
    val uuid: String

    /**
     * 启动信息
     */
    val bootInfo: String

    /**
     * 数据转换器
     */
    val converter: ByteConverter

    /**
     * 主动获取设备 RSSI
     */
    fun readRssi()

    /**
     * 主动连接设备
     */
    suspend fun connect(): StatusCode

    /**
     * 主动与设备断开连接
     */
    suspend fun disconnect(): StatusCode

    /**
     * 从字节数据中解析多个帧数据
     * @param bytes 字节数据
     * @param cached 是否需要缓存副本
     * @return 解析成功的帧列表
     */
    @Throws(IllegalStateException::class)
    fun decode(bytes: ByteArray, cached: Boolean = true): List<Frame>

    /**
     * 创建命令数据帧
     * - 创建的帧已封装命令操作码、数据
     * @param cmd 命令操作码
     * @param content 帧数据内容，可选，默认为 null
     * @return 返回新创建的命令数据帧
     */
    @Throws(IllegalStateException::class, IllegalArgumentException::class)
    fun create(cmd: Byte, content: ByteArray? = null): Frame

    @Throws(IllegalStateException::class, IllegalArgumentException::class)
    fun create(cmd: Byte, content: ByteArray? = null, type: GcpFrame.Type): Frame {
        // The base frame always comes from the implementation's create; this overload only adjusts
        // it afterwards.
        val frame = create(cmd, content)
        // When asGCP yields null, the type argument is ignored and the frame is returned as the
        // implementation built it.
        frame.asGCP()?.let { it.type = type }
        return frame
    }

    /**
     * Defaults describe a CMD frame from MOBILE to DEVICE; any field not passed is reset to its
     * default rather than kept from the implementation.
     */
    @Throws(IllegalStateException::class, IllegalArgumentException::class)
    fun create(
        cmd: Byte, content: ByteArray? = null, type: GcpFrame.Type = GcpFrame.Type.CMD,
        src: GcpFrame.Module = GcpFrame.Module.MOBILE, dst: GcpFrame.Module = GcpFrame.Module.DEVICE
    ): Frame {
        val frame = create(cmd, content)
        // All three header fields are written together, and only when asGCP gives a frame.
        frame.asGCP()?.let {
            it.type = type
            it.src = src
            it.dst = dst
        }
        return frame
    }

    /**
     * 发送指令数据
     */
    suspend fun send(frame: Frame)

    /**
     * Errors from create are thrown here before anything reaches send.
     */
    @Throws(IllegalStateException::class, IllegalArgumentException::class)
    suspend fun send(cmd: Byte, content: ByteArray? = null) {
        send(create(cmd, content))
    }

    @Throws(IllegalStateException::class, IllegalArgumentException::class)
    suspend fun send(cmd: Byte, content: ByteArray? = null, type: GcpFrame.Type) {
        send(create(cmd, content, type))
    }

    /**
     * Unlike the matching create overload, src and dst have no defaults here, so every header
     * field must be passed.
     */
    @Throws(IllegalStateException::class, IllegalArgumentException::class)
    suspend fun send(
        cmd: Byte, content: ByteArray? = null,
        type: GcpFrame.Type, src: GcpFrame.Module, dst: GcpFrame.Module
    ) {
        send(create(cmd, content, type, src, dst))
    }

    /**
     * 关闭设备连接
     */
    fun close()

}

/**
 * 寻找目标功能
 */
inline fun <reified F : Feature> Device.find(): F? {
    // A device with no features always yields null.
    if (features.isEmpty()) return null
    for (feature in features) {
        // Because F is reified, the check uses the real type at each call site; when several
        // features match, the first in list order wins.
        if (feature is F) return feature
    }
    // Null when no feature is an F or a subtype of F.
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
