/*
 * Wraps one BluetoothDevice as a GATT client whose own callback overrides drive the connection.
 * connect() opens GATT with this object as the callback. The callbacks then run in a chain:
 * connected, then service discovery, then the characteristic and its notification descriptor, then
 * an MTU request of 256, and finally a queue flush. Outgoing data is cut into mtu-sized chunks in
 * msgQueue and written one at a time, and each write callback starts the next write. stateFlow
 * carries connection progress to observers and also gates behaviour here. Subclasses decode
 * notifications in onValueChanged and can extend clear and onConnectionCompleted.
 */
package com.jalrilio.blue.device

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import android.util.Log
import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.ext.toHexString
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.UUID
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Suppresses lint for the whole class; BLUETOOTH_CONNECT is checked at runtime only in connect,
 * disconnect and name.
 */
@SuppressLint("MissingPermission")
abstract class DeviceWrapper(val device: BluetoothDevice) : BluetoothGattCallback(), Device {

    companion object {
        const val TAG = "M-BLUE"

        val SERVICE_UUID: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        /**
         * Preferred over SERVICE_UUID when a device offers both, and the codec is chosen by which
         * of the two was found.
         */
        val SERVICE_V3_UUID: UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")
        internal val CHARACTERISTIC_UUID: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        /**
         * Standard Client Characteristic Configuration descriptor; writing it turns notifications
         * or indications on at the remote side.
         */
        private val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        private const val BLE_MIN_MTU = 23
        /**
         * The 23-byte default ATT MTU minus 3 header bytes leaves 20 payload bytes, which is the
         * chunk size until a larger MTU is negotiated.
         */
        private const val BLE_MIN_AVAILABLE_MTU = 20
        private const val BLE_MTU_OPCODE_AND_HANDLE_SIZE = 3

    }

    /**
     * Non-null means the disconnect listener is already running; it is kept across reconnects and
     * cancelled only in close.
     */
    private var disconnectJob: Job? = null

    private var gatt: BluetoothGatt? = null

    /**
     * Null until discovery finds it and again after clear, and while null sendMessage writes
     * nothing.
     */
    private var characteristics: BluetoothGattCharacteristic? = null

    final override val stateFlow: MutableStateFlow<ConnectionState> by lazy { MutableStateFlow(ConnectionState.unknown) }
    /**
     * Starts at 0 until a successful RSSI read; tryEmit on a StateFlow always succeeds.
     */
    final override val rssiFlow: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    /**
     * FIFO of chunks, each at most mtu bytes; the head is removed only after a write is accepted.
     */
    internal val msgQueue by lazy { LinkedList<ByteArray>() }

    /**
     * Payload bytes per write, not the raw ATT MTU; onMtuChanged sets it and clear resets it.
     */
    private var mtu = BLE_MIN_AVAILABLE_MTU

    /**
     * Allocated with 1024 bytes once services are found; until state is completed, each
     * notification is appended here.
     */
    protected var cacheBuffer: ByteBuffer? = null

    /**
     * Resets per-connection data on disconnect, failure and close; gatt and stateFlow are left
     * untouched.
     */
    protected open fun clear() {
        characteristics = null
        mtu = BLE_MIN_AVAILABLE_MTU
        msgQueue.clear()
    }

    private fun registerDisconnectEvent() {
        // Registration happens once per object, so repeated onConnectionCompleted calls do not add
        // collectors.
        if (disconnectJob != null) return

        disconnectJob = ProviderImp.scope.launch {
            ProviderImp.whenDisconnectDevice.collect {
                if (it != device) return@collect
                // Events for other devices are ignored, and a failed state is not replaced by
                // disconnected, so observers keep the failure reason.
                if (state is ConnectFailed) return@collect

                stateFlow.emit(ConnectionState.disconnected)
            }
        }
    }

    final override val name: String
        @SuppressLint("HardwareIds")
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later BluetoothDevice.name needs BLUETOOTH_CONNECT, so without
                // it the name is empty instead of throwing.
                if (ProviderImp.hasPermission(Manifest.permission.BLUETOOTH_CONNECT).not()) return ""
            }
            return device.name ?: ""
        }
    final override val address: String
        get() = device.address ?: ""

    /**
     * Releases the GATT handle and the disconnect listener without emitting a state; a later
     * connect builds a new GATT.
     */
    override fun close() {
        gatt?.close()
        gatt = null
        disconnectJob?.cancel()
        disconnectJob = null
        clear()
    }

    final override suspend fun connect(): StatusCode = withContext(ProviderImp.dispatcher) {
        // Success here only means a connection was requested; the real outcome arrives through the
        // callbacks and stateFlow.
        if (state.isConnected || state == ConnectionState.connecting) return@withContext StatusCode.success

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ProviderImp.hasPermission(Manifest.permission.BLUETOOTH_CONNECT).not()) return@withContext StatusCode.fail(ErrorCode.PERMISSION_NO_CONNECT)
        }

        try {
            // Closing the old client first leaves at most one GATT handle, and emitting unknown
            // drops a stale failed or disconnected state.
            gatt?.close()
            stateFlow.emit(ConnectionState.unknown)
        } catch (t: Throwable) {
            return@withContext StatusCode.fail(ErrorCode.CONNECT_FAIL)
        }

        try {
            // autoConnect false makes a direct attempt, and passing this object routes every GATT
            // event to the overrides below.
            val newGatt = device.connectGatt(ProviderImp.context, false, this@DeviceWrapper)
                ?: return@withContext StatusCode.fail(ErrorCode.CONNECT_NO_GATT)
            gatt = newGatt
        } catch (t: Throwable) {
            return@withContext StatusCode.fail(ErrorCode.CONNECT_FAIL)
        }

        stateFlow.emit(ConnectionState.connecting)
        StatusCode.success
    }

    final override suspend fun disconnect(): StatusCode = withContext(ProviderImp.dispatcher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ProviderImp.hasPermission(Manifest.permission.BLUETOOTH_CONNECT).not()) return@withContext StatusCode.fail(ErrorCode.PERMISSION_NO_CONNECT)
        }
        // BLUETOOTH is checked on every API level. The call only requests the disconnect, so the
        // state change comes later through onConnectionStateChange.
        if (ProviderImp.hasPermission(Manifest.permission.BLUETOOTH).not()) return@withContext StatusCode.fail(ErrorCode.PERMISSION_NO_BLUETOOTH)

        gatt?.disconnect()

        return@withContext StatusCode.success
    }

    suspend fun sendBytes(bytes: ByteArray) {
        withContext(ProviderImp.dispatcher) {
            val size = bytes.size
            if (size == 0) return@withContext

            val packetSize = mtu
            // For example, 45 bytes with mtu 20 gives ceil(2.25) = 3 chunks: 0 until 20, 20 until
            // 40 and 40 until 45.
            val block = ceil(size.toFloat() / packetSize).toInt()

            repeat(block) {
                val start = it * packetSize
                val end = (it + 1) * packetSize
                msgQueue.offer(bytes.sliceArray(start until end.coerceAtMost(size)))
            }

            // Only the head is written now; the remaining chunks follow one by one from
            // onCharacteristicWrite.
            sendMessage()
        }
    }

    @SuppressLint("MissingPermission")
    internal suspend fun sendMessage() {
        withContext(ProviderImp.dispatcher) {
            val bluetoothGatt = gatt ?: return@withContext
            val characteristic = characteristics ?: return@withContext

            if (state.isConnected.not()) return@withContext

            // The head is only peeked, so a failed write leaves it queued for the next write
            // callback to retry, or for the retry below when no write is under way.
            val head = msgQueue.peek() ?: return@withContext

            // On API 33 and later, writeCharacteristic returns a status code where 0 means
            // success; older levels use setValue and a boolean write with the writeType set during
            // discovery.
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val code = bluetoothGatt.writeCharacteristic(characteristic, head, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                Log.w(DeviceWrapper.TAG, "onCharacteristicWrite: (Android13) code:$code, value(${head.toHexString()})")
                code == 0
            } else {
                characteristic.setValue(head)
                bluetoothGatt.writeCharacteristic(characteristic)
            }
            if (result) msgQueue.poll() else {
                if (ProviderImp.allowDebugLog) {
                    Log.w(DeviceWrapper.TAG, "发送失败，等待消息发送完毕,剩余消息数:${msgQueue.size}")
                }
                // A rejected write, for example while an earlier one is pending, is retried after
                // 20 ms with the same head chunk.
                ProviderImp.scope.launch { delay(20); sendMessage() }
            }
        }
    }

    /**
     * Runs last in discovery with a codec chosen from the device name and the service UUID.
     */
    protected open suspend fun onConnectionCompleted(protocol: Codec.Protocol) {
        registerDisconnectEvent()
    }

    protected suspend fun connectionFailed(reason: ErrorCode) {
        if (ProviderImp.allowDebugLog) {
            Log.e(TAG, "connectionFailed: $reason")
        }
        // Only the first failure disconnects and clears; a repeated failure only emits the new
        // reason.
        if (state is ConnectFailed) {
        } else {

            gatt?.disconnect()
            clear()

        }
        stateFlow.emit(ConnectionState.failed(reason))
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        if (ProviderImp.allowDebugLog) {
            Log.e(TAG, "onConnectionStateChange: $status $newState")
        }
        // Callbacks arrive on a Binder thread, so the work moves into the provider scope. status
        // is only logged.
        ProviderImp.scope.launch {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // The link is up, but stateFlow stays unchanged until onServicesDiscovered
                    // finds the characteristic and emits connected.
                    if (gatt?.discoverServices() == true) {

                        if (ProviderImp.allowDebugLog) {
                            Log.i(TAG, "onConnectionStateChange: 连接成功，开始发现服务！")
                        }
                    } else {
                        //发起服务发现失败
                        connectionFailed(ErrorCode.CONNECT_CANNOT_FIND_SERVICE)
                    }
                }

                BluetoothProfile.STATE_DISCONNECTING -> {
                    if (ProviderImp.allowDebugLog) {
                        Log.i(TAG, "onConnectionStateChange: 开始断开连接!")
                    }
                    if (state is ConnectFailed) {
                    } else {
                        stateFlow.emit(ConnectionState.disconnecting)
                    }
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Drops unsent chunks and the characteristic, so queued data is not sent after
                    // a reconnect.
                    clear()

                    if (ProviderImp.allowDebugLog) {
                        Log.i(TAG, "onConnectionStateChange: 已断开连接! $status")
                    }
                    if (state is ConnectFailed) {
                    } else {
                        stateFlow.emit(ConnectionState.disconnected)
                    }
                }

                BluetoothProfile.STATE_CONNECTING -> {
                    stateFlow.emit(ConnectionState.connecting)

                    if (ProviderImp.allowDebugLog) {
                        Log.i(TAG, "onConnectionStateChange: 正在连接...")
                    }
                }
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        Log.e(TAG, "onServicesDiscovered  status:${status}")

        ProviderImp.scope.launch {
            // A null gatt or non-success status fails the connection before any service lookup.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt == null) {
                connectionFailed(ErrorCode.CONNECT_FIND_SERVICE_FAIL)
                return@launch
            }

            val service = gatt.getService(SERVICE_V3_UUID)
                ?: gatt.getService(SERVICE_UUID) ?: run {
                    connectionFailed(ErrorCode.CONNECT_NO_SERVICE)
                    return@launch
                }

            val characteristic = service.getCharacteristic(CHARACTERISTIC_UUID) ?: run {
                connectionFailed(ErrorCode.CONNECT_NO_CHARACTERISTIC)
                return@launch
            }

            // Pre-33 writes use this writeType, which matches the no-response type passed
            // explicitly on API 33 and later.
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            // This only routes notifications locally; the descriptor write below is what enables
            // them on the device.
            gatt.setCharacteristicNotification(characteristic, true)

            // Only the client configuration descriptor is written, once. Notify wins over indicate
            // when a characteristic supports both; without either it gets its current value.
            characteristic.descriptors.filterNotNull().filter { it.uuid == CLIENT_CONFIG_UUID }.forEach { descriptor ->
                if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        gatt.writeDescriptor(
                            descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        )
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        gatt.writeDescriptor(descriptor)
                    }
                } else if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        gatt.writeDescriptor(
                            descriptor, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        )
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                        gatt.writeDescriptor(descriptor)
                    }
                } else {
                    gatt.writeDescriptor(descriptor)
                }
            }

            // Assigned before connected is emitted, so a flush triggered by observers can already
            // write.
            characteristics = characteristic

            stateFlow.emit(ConnectionState.connected)

            withContext(ProviderImp.dispatcher) {
                cacheBuffer = ByteBuffer.allocate(1024)
                cacheBuffer?.clear()
            }


            if (ProviderImp.allowDebugLog) {
                Log.i(TAG, "onServicesDiscovered: 连接完成[GCP：${service.uuid == SERVICE_V3_UUID}]")
            }

            // Runs after connected is emitted, so subclasses see the characteristic and
            // cacheBuffer ready.
            onConnectionCompleted(Codec.select(this@DeviceWrapper.name, service.uuid))
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ProviderImp.allowDebugLog) {
                val head = characteristics?.value?.toHexString()
                Log.w(DeviceWrapper.TAG, "onCharacteristicWrite: (${status == BluetoothGatt.GATT_SUCCESS}) value($head)")
            }
        }
        // Every write callback, successful or not, advances the queue by trying the next head
        // chunk.
        ProviderImp.scope.launch { sendMessage() }
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        // Older platforms call this overload; it forwards the characteristic's current value to
        // the three-argument version.
        val target = gatt ?: return
        val char = characteristic ?: return
        val value = char.value ?: return

        onCharacteristicChanged(target, char, value)
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        // Each notification goes to onValueChanged, and before the completed state it is also kept
        // in cacheBuffer.
        ProviderImp.scope.launch {
            //连接完成前缓存收到的数据
            if (state != ConnectionState.completed) {
                cacheBuffer?.put(value)
            }

            if (ProviderImp.allowDebugLog) {
                Log.e(TAG, "onCharacteristicChanged: " + value.toHexString())
            }
            onValueChanged(value)
        }
    }

    protected abstract suspend fun onValueChanged(bytes: ByteArray)

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        if (ProviderImp.allowDebugLog) {
            Log.i(TAG, "onDescriptorWrite: state(${status == BluetoothGatt.GATT_SUCCESS}) mtu($mtu)")
        }
        // Every descriptor write, whatever its status, asks for MTU 256; if no descriptor is
        // written, chunks stay at 20 bytes.
        gatt?.requestMtu(256)

        if (ProviderImp.allowDebugLog) {
            Log.i(TAG, "onDescriptorWrite: 请求MTU -> 256")
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        if (ProviderImp.allowDebugLog) {
            Log.i(
                TAG, "onMtuChanged: state(${status == BluetoothGatt.GATT_SUCCESS})" +
                        " mtu($mtu)"
            )
        }
        if (status == BluetoothGatt.GATT_SUCCESS && gatt != null) {
            // For example, a granted 256 gives 253 payload bytes and 185 gives 182; chunks already
            // queued keep their old size.
            this.mtu = mtu - BLE_MTU_OPCODE_AND_HANDLE_SIZE
            // A failed negotiation keeps the previous size, while a success flushes any chunks
            // queued before the MTU changed.
            ProviderImp.scope.launch { sendMessage() }
        }
    }

    @SuppressLint("MissingPermission")
    override fun readRssi() {
        gatt?.readRemoteRssi()
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
        // A failed read is dropped, so rssiFlow keeps its last value.
        if (status != BluetoothGatt.GATT_SUCCESS) return
        rssiFlow.tryEmit(rssi)
    }

    override fun toString(): String {
        // Includes the count of pending chunks, which helps tell whether writes are stuck.
        return "<DEVICE[$name - $address - $state - 剩余消息(${msgQueue.size})]>"
    }
}
