/*
 * Wraps a connected Bluetooth device with a protocol handshake. Once the link is up, a codec is
 * built for the chosen protocol and the handshake bytes are sent again at fixed intervals until
 * the handshake info reports a known program or the retries run out. Incoming bytes are decoded by
 * that codec, and each frame goes first to the codec's handshake check; only frames that get no
 * error code back reach subclasses through onFrameAvailable. Outgoing frames are encoded only when
 * the frame class matches the codec family. The codec is set only in onConnectionCompleted, so
 * sending, creating or decoding before that does nothing or throws.
 */
package com.jalrilio.blue.device

import android.bluetooth.BluetoothDevice
import android.util.Log

import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.ProviderImp.allowDebugLog
import com.jalrilio.blue.ProviderImp.dispatcher
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.all.GcpCodec
import com.jalrilio.blue.codec.all.LCPCodec
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.all.PastGCPCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.codec.frame.LCPFrame
import com.jalrilio.blue.codec.frame.McpFrame

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

//建立了蓝牙连接后在这里验证产品协议 GCP、MCP、LCP...
abstract class HandshakeDevice(device: BluetoothDevice) : DeviceWrapper(device) {

    /**
     * Shared with the codec, which receives it in decode and handshake; the product, program,
     * version and uuid getters read from it, and program leaving UNKNOWN is what the retry loop
     * counts as success.
     */
    private val handshakeInfo = ByteConverter.HandshakeInfo(device.address)

    /**
     * Assigned only in onConnectionCompleted; the callers in this class that read it through
     * getCodec check isInitialized first.
     */
    private lateinit var codec: Codec//在收到握手协议之后初始化赋值
    protected fun getCodec(): Codec {
        return this.codec
    }

    abstract suspend fun onHandshakeCompleted()
    abstract suspend fun onFrameAvailable(frame: Frame)


    /**
     * Resetting program to UNKNOWN makes the next handshake loop wait for a fresh reply instead of
     * seeing the earlier result as success.
     */
    override fun clear() {
        super.clear()
        handshakeInfo.program = Program.UNKNOWN
    }

    final override val product: Product
        get() = handshakeInfo.product

    final override val program: Program
        get() = handshakeInfo.program

    final override val hardware: Version
        get() = handshakeInfo.hardware

    final override val firmware: Version
        get() = handshakeInfo.firmware

    final override val uuid: String
        get() = handshakeInfo.uuid

    override val converter: ByteConverter
        get() = codec as ByteConverter

    override val bootInfo: String
        get() = handshakeInfo.info

    override suspend fun onConnectionCompleted(protocol: Codec.Protocol) {

        super.onConnectionCompleted(protocol)

        // A repeated completion callback on an already handshaken device returns here without
        // resending the handshake or replacing the codec.
        if (state == ConnectionState.completed) {
            allowDebugLog.takeIf { it }?.also {
                Log.i(TAG, "onConnectionCompleted: 握手已完成，无需重复握手")
            }
            return
        }

        this.codec = Codec.newCodec(protocol)

        // Waits 600 ms before the first handshake send.
        delay(CONNECT_CMD_DELAY_TIME * 2)

        var retryCount = 0
        var needFailed = false
        // Each pass sends the handshake, waits 300 ms, then checks the result. It stops quietly if
        // the state is no longer connected, and calls onHandshakeCompleted once program is known.
        // Otherwise it counts a miss, so with a limit of 5 there are at most 5 sends, about 2.1 s
        // in all with the first wait.
        do {
            sendBytes(protocol.handshake)
            delay(CONNECT_CMD_DELAY_TIME)
            if (state != ConnectionState.connected) {
                break
            }
            if (program != Program.UNKNOWN) {
                onHandshakeCompleted()
                break
            }
            retryCount++

            if (retryCount >= CONNECT_CMD_REPEAT_COUNT) {
                needFailed = true
                break
            }
        } while (true)

        // needFailed is set only when the retries ran out; a dropped connection leaves the loop
        // without reporting a timeout.
        if (needFailed) {
            allowDebugLog.takeIf { it }?.also {
                Log.w(TAG, "onConnectionCompleted: 没有收到回复，主动断开连接！！！")
            }
            connectionFailed(ErrorCode.HANDSHAKE_TIMEOUT)
        }

    }

    override suspend fun onValueChanged(bytes: ByteArray) {


        // Bytes that arrive before the codec exists are dropped.
        if (!this::codec.isInitialized) {
            allowDebugLog.takeIf { it }?.also {
                Log.e(TAG, "onValueChanged: codec not init!!")
            }
            return
        }

        // For each decoded frame, a null result from codec.handshake passes the frame to the
        // subclass. CONNECT_TYPE_UNCONFIRMED is answered with the single byte 0x06, and any other
        // code fails the connection.
        getCodec().decode(bytes, info = handshakeInfo).forEach { frame ->

            allowDebugLog.takeIf { it }?.also {
                Log.e(TAG, "bluetooth <- receive: $frame")
            }

            getCodec().handshake(frame, handshakeInfo)?.also {

                when (it) {
                    //蓝牙回复类型不正确
                    ErrorCode.CONNECT_TYPE_UNCONFIRMED -> sendBytes(byteArrayOf(0x06))

                    else -> connectionFailed(it)
                }

            } ?: onFrameAvailable(frame)
        }

    }

    /**
     * Applies the same per-frame dispatch as the loop body in onValueChanged to a single frame.
     */
    private suspend fun whenFrameAvailable(frame: Frame) {
        getCodec().handshake(frame, handshakeInfo)?.also {

            when (it) {
                //蓝牙回复类型不正确
                ErrorCode.CONNECT_TYPE_UNCONFIRMED -> sendBytes(byteArrayOf(0x06))

                else -> connectionFailed(it)
            }

        } ?: onFrameAvailable(frame)
    }

    /**
     * Runs on the shared dispatcher. It drops the frame with only a debug log when the device is
     * not connected, when the codec is unset, or when the frame class does not fit the codec:
     * McpFrame for McpCodec, GcpFrame for GcpCodec or PastGCPCodec, and LCPFrame for LCPCodec.
     */
    final override suspend fun send(frame: Frame) {
        withContext(dispatcher) {

            if (!state.isConnected) {
                allowDebugLog.takeIf { it }?.also {
                    Log.e(TAG, "send: 当前连接状态为: $state，无法发送")
                }
                return@withContext
            }

            if (!this@HandshakeDevice::codec.isInitialized) {
                allowDebugLog.takeIf { it }?.also {
                    Log.w(TAG, "send: codec not init!!")
                }
                return@withContext
            }

            when (val codec = getCodec()) {

                is McpCodec -> if (frame is McpFrame) {

                    sendBytes(codec.encode(frame))

                    allowDebugLog.takeIf { it }?.also {
                        Log.w(TAG, "bluetooth <McpCodec> -> send: $frame")
                    }

                } else {
                    allowDebugLog.takeIf { it }?.also {
                        Log.w(TAG, "send: codec($codec) 与 frame($frame) 类型不匹配！！！")
                    }
                }

                is PastGCPCodec, is GcpCodec -> if (frame is GcpFrame) {

                    sendBytes(codec.encode(frame))

                    allowDebugLog.takeIf { it }?.also {
                        Log.w(TAG, "bluetooth <PastGCPCodec> or <GcpCodec> -> send: $frame")
                    }

                } else {
                    allowDebugLog.takeIf { it }?.also {
                        Log.w(TAG, "send: codec($codec) 与 frame($frame) 类型不匹配！！！")
                    }
                }

                is LCPCodec -> if (frame is LCPFrame) {

                    sendBytes(codec.encode(frame))

                    allowDebugLog.takeIf { it }?.also {
                        Log.w(TAG, "bluetooth <LCPCodec> -> send: $frame")
                    }

                } else {
                    allowDebugLog.takeIf { it }?.also {
                        Log.w(TAG, "send: codec($codec) 与 frame($frame) 类型不匹配！！！")
                    }
                }

                else -> allowDebugLog.takeIf { it }?.also {
                    Log.w(TAG, "send: codec($codec) 与 frame($frame) 类型不匹配！！！")
                }
            }

        }
    }

    /**
     * Throws IllegalStateException until onConnectionCompleted has built the codec, and otherwise
     * leaves frame building to the codec.
     */
    final override fun create(cmd: Byte, content: ByteArray?): Frame {
        if (!this::codec.isInitialized) {
            allowDebugLog.takeIf { it }?.also {
                Log.w(TAG, "[fun create(cmd: Byte, content: ByteArray?): Frame] codec not init!!")
            }
            throw IllegalStateException("Codec 尚未初始化，请监听 state到状态 CONNECT_COMPLETED")
        }
        return getCodec().create(cmd, content)
    }

    /**
     * Has the same precondition as create; cached and the shared handshake info are passed
     * straight to the codec.
     */
    override fun decode(bytes: ByteArray, cached: Boolean): List<Frame> {
        if (!this@HandshakeDevice::codec.isInitialized) {
            allowDebugLog.takeIf { it }?.also {
                Log.w(TAG, "[fun decode(bytes: ByteArray): List<Frame>] codec not init!!")
            }
            throw IllegalStateException("Codec 尚未初始化，请监听 state到状态 CONNECT_COMPLETED")
        }
        return getCodec().decode(bytes, cached, handshakeInfo)
    }

    override fun toString(): String {
        // Shows the handshake details only while connected.
        return if (state.isConnected) "<DEVICE[$name - $product - $program - $firmware - $uuid - $state]>" else super.toString()
    }

    companion object {
        /**
         * Milliseconds between handshake sends; the first send waits twice this long.
         */
        private const val CONNECT_CMD_DELAY_TIME = 300L
        private const val CONNECT_CMD_REPEAT_COUNT = 5
    }
}
