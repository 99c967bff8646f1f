/*
 * Provides one process-wide Bluetooth service that turns the platform adapter, scanner and system
 * broadcasts into coroutine flows of devices, adapter state and scanning status. initialize must
 * run before anything else: it stores the adapter, starts a dedicated handler thread and registers
 * this object as a receiver on that thread, and the lazy dispatcher and scope depend on it. A scan
 * runs as one job on that thread: it first reports already connected devices, then runs a timed
 * BLE scan, then a timed classic discovery. stopScan, a new startScan and a non-ON adapter state
 * all cancel that job through internalStopScan.
 */
package com.jalrilio.blue

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelUuid
import android.util.Log

import androidx.core.content.ContextCompat

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.device.FeatureDevice

import java.util.UUID

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * As an object it is also the registered BroadcastReceiver, so every broadcast and every flow
 * share this one instance.
 */
object ProviderImp : BroadcastReceiver(), InternalProvider {

    private const val TAG = "BLEProvider"

    /**
     * Holds the application context rather than the caller's, so a short-lived Activity passed to
     * initialize is not kept.
     */
    internal lateinit var context: Context
        private set

    /**
     * True from the moment the BLE scanner is started until internalStopScan clears it; it decides
     * whether stopScan(scanCallback) is called.
     */
    private var isBleScanOpened = false

    private lateinit var handler: Handler
    /**
     * Reading this before initialize fails because handler is still uninitialized; scan work,
     * open, close and the scan-callback emits all run on this single thread.
     */
    internal val dispatcher: HandlerDispatcher by lazy {
        handler.asCoroutineDispatcher()
    }
    internal val scope by lazy {
        CoroutineScope(dispatcher)
    }

    private lateinit var manager: BluetoothManager
    private lateinit var adapter: BluetoothAdapter

    /**
     * The first read snapshots the adapter state, or OFF if there is no adapter; later values come
     * only from ACTION_STATE_CHANGED broadcasts.
     */
    override val stateFlow: MutableStateFlow<BluetoothState> by lazy {
        MutableStateFlow(if (::adapter.isInitialized) {
            BluetoothState.form(adapter.state)
        } else BluetoothState.OFF)
    }

    /**
     * Applied only to the already-connected devices listed at the start of a scan; BLE results and
     * ACTION_FOUND devices are emitted without it.
     */
    override var filterOperation: (device: BluetoothDevice) -> Boolean = { true }

    /**
     * Built with no replay and no buffer, so an emit returns at once when nobody collects and
     * otherwise suspends until every collector has taken the value.
     */
    override val whenDiscoverDevice: MutableSharedFlow<BluetoothDevice> by lazy {
        MutableSharedFlow()
    }

    override val whenConnectDevice: MutableSharedFlow<BluetoothDevice> by lazy {
        MutableSharedFlow()
    }

    override val whenDisconnectDevice: MutableSharedFlow<BluetoothDevice> by lazy {
        MutableSharedFlow()
    }

    override val whenCompletedDevice: MutableSharedFlow<Device> by lazy {
        MutableSharedFlow()
    }

    override val isScanningFlow: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow(false)
    }

    /**
     * Each result is emitted from a new coroutine on the scan thread, so the binder callback never
     * waits on slow collectors.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            val device = result?.device ?: return
            scope.launch(dispatcher) {
                whenDiscoverDevice.emit(device)
            }
        }
    }

    /**
     * Leaves manager or adapter uninitialized when the service or adapter is missing; later calls
     * see that through hasBluetooth, the NO_BLUETOOTH checks or the getDevice catch.
     */
    override fun initialize(context: Context) {
        this.context = context.applicationContext
        this.context.getSystemService(Context.BLUETOOTH_SERVICE)?.let { service ->
            manager = service as BluetoothManager
            manager.adapter?.let {
                adapter = it
            }
        }
        if (!::manager.isInitialized) {
            Log.w(TAG, "initialize: cann't get bluetooth manager!")
        }
        if (!::adapter.isInitialized) {
            Log.w(TAG, "initialize: cann't get bluetooth adapter!")
        }
        // The thread is started before the Handler is built, because looper is only available once
        // the thread is running.
        val thread = HandlerThread("com.jalrilio.ble")
        thread.start()
        handler = Handler(thread.looper)
        //监听蓝牙状态
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // Passing handler makes onReceive run on the "com.jalrilio.ble" thread, the same thread as
        // dispatcher.
        this.context.registerReceiver(this, intentFilter, null, handler)
    }

    internal fun hasPermission(code: String) = ContextCompat.checkSelfPermission(context, code) == PackageManager.PERMISSION_GRANTED

    override val hasBluetooth: Boolean
        get() = ::adapter.isInitialized

    override val isSupportedBLE: Boolean
        get() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    override var allowDebugLog = false


    /**
     * Checks run in a fixed order and the first failure is returned, so a device without an
     * adapter always gets NO_BLUETOOTH even when permissions are also missing.
     */
    private fun checkBluePermission(): StatusCode {
        if (!::adapter.isInitialized) {
            return StatusCode.fail(ErrorCode.NO_BLUETOOTH)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
            return StatusCode.fail(ErrorCode.PERMISSION_NO_CONNECT)
        }
        if (!hasPermission(Manifest.permission.BLUETOOTH_ADMIN)) {
            return StatusCode.fail(ErrorCode.PERMISSION_NO_ADMIN)
        }
        return StatusCode.success
    }

    /**
     * 打开蓝牙
     */
    override suspend fun open(): StatusCode = withContext(dispatcher) {
        // The permission check runs before adapter is touched, so the NO_BLUETOOTH result also
        // guards against the uninitialized adapter.
        val code = checkBluePermission()
        if (code != Success) {
            return@withContext code
        }
        // A false return means the request was refused; a true one only means it was accepted, and
        // the real change arrives later through stateFlow.
        if (!adapter.enable()) {
            return@withContext StatusCode.fail(ErrorCode.BLUE_CANNOT_OPEN)
        }
        StatusCode.success
    }

    /**
     * 关闭蓝牙
     */
    override suspend fun close(): StatusCode = withContext(dispatcher) {
        val code = checkBluePermission()
        if (code != Success) {
            return@withContext code
        }
        if (!adapter.disable()) {
            return@withContext StatusCode.fail(ErrorCode.BLUE_CANNOT_CLOSE)
        }
        StatusCode.success
    }

    /**
     * 获取设备
     */
    override fun getDevice(address: String): Device? = try {
        // Any throw, such as an invalid address or an adapter that was never set, yields null.
        FeatureDevice(adapter.getRemoteDevice(address))
    } catch (e: Throwable) {
        null
    }

    /**
     * Scanning needs more than open or close: on API 31+ both SCAN and CONNECT, and on API 29+
     * fine location instead of coarse.
     */
    private fun checkScanPermission(): StatusCode {
        if (!::adapter.isInitialized) {
            return StatusCode.fail(ErrorCode.NO_BLUETOOTH)
        }
        if (!hasPermission(Manifest.permission.BLUETOOTH_ADMIN)) {
            return StatusCode.fail(ErrorCode.PERMISSION_NO_ADMIN)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermission(Manifest.permission.BLUETOOTH_SCAN)) {
                return StatusCode.fail(ErrorCode.PERMISSION_NO_SCAN)
            }
            if (!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                return StatusCode.fail(ErrorCode.PERMISSION_NO_CONNECT)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return StatusCode.fail(ErrorCode.PERMISSION_NO_FIND_LOCATION)
            }
        } else if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return StatusCode.fail(ErrorCode.PERMISSION_NO_COARSE_LOCATION)
        }
        return StatusCode.success
    }

    /**
     * Safe to call with nothing running: each step only acts when its job, BLE scan or discovery
     * is active, and the final emit republishes the resulting scanning state.
     */
    private suspend fun internalStopScan(): StatusCode = withContext(dispatcher) {
        var code: StatusCode = StatusCode.success
        // Cancelling the job makes the pending startScan caller resume with SCAN_CANCELED.
        if (scanJob != null) {
            scanJob?.cancel()
            scanJob = null
        }
        if (isBleScanOpened) {
            if (allowDebugLog) {
                Log.i(TAG, "startScan: 停止BLE扫描")
            }
            adapter.bluetoothLeScanner?.stopScan(scanCallback)
            isBleScanOpened = false
        }
        if (adapter.isDiscovering) {
            if (allowDebugLog) {
                Log.i(TAG, "startScan: 停止传统扫描")
            }
            // A failed cancel is recorded in the returned code, but the scanning state is still
            // emitted.
            if (!adapter.cancelDiscovery()) {
                code = StatusCode.fail(ErrorCode.SCAN_CANNOT_CLOSE)
            }
        }
        this@ProviderImp.isScanningFlow.emit(isBleScanOpened || adapter.isDiscovering)
        code
    }


    private var scanJob: Job? = null

    /**
     * Runs three phases in order: connected-device listing, a 5 s BLE scan, then a 12 s classic
     * discovery, about 17 s in total.
     */
    private suspend fun internalStartScan(serviceUUIDs: List<UUID>): StatusCode = withContext(dispatcher) {
        run {
            val devices = ArrayList<BluetoothDevice>()
            // Each source is wrapped on its own so one failure (for example the reflection in
            // getBoundedDevice) does not hide the others; a device present in several lists is
            // emitted once per list.
            runCatching { devices.addAll(manager.getConnectedDevices(BluetoothProfile.GATT)) }
            runCatching { devices.addAll(manager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) }
            runCatching { devices.addAll(getBoundedDevice()) }
            if (devices.isNotEmpty()) {
                if (allowDebugLog) {
                    Log.i(TAG, "startScan: 检索已配对的设备")
                }
                devices.asSequence().filter(filterOperation).forEach {
                    whenDiscoverDevice.emit(it)
                }
            }
        }
        // Returning here skips both timed phases, so a device without a BLE scanner gets no
        // classic discovery either.
        val bleScanner = adapter.bluetoothLeScanner ?: return@withContext StatusCode.fail(ErrorCode.NO_BLE_BLUETOOTH)
        run {
            if (allowDebugLog) {
                Log.i(TAG, "startScan: 发起BLE扫描")
            }
            // An empty serviceUUIDs list gives an empty filter list, so every advertising device
            // is reported; with two UUIDs a device matching either one is reported.
            bleScanner.startScan(serviceUUIDs.map {
                ScanFilter.Builder().setServiceUuid(ParcelUuid(it)).build()
            }, ScanSettings.Builder().setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(), scanCallback)
            isBleScanOpened = true
            this@ProviderImp.isScanningFlow.emit(isBleScanOpened || adapter.isDiscovering)
            // delay throws CancellationException if the job is cancelled while waiting, which
            // startScan turns into SCAN_CANCELED; the isActive check covers cancellation that
            // lands after the delay returns.
            delay(5000)
            if (!this@withContext.isActive) {
                return@withContext StatusCode.fail(ErrorCode.SCAN_CANCELED)
            }
            bleScanner.stopScan(scanCallback)
        }
        run {
            if (allowDebugLog) {
                Log.i(TAG, "startScan: 打开传统蓝牙扫描")
            }
            // Discovery results arrive through ACTION_FOUND broadcasts in onReceive, not through
            // scanCallback.
            if (!adapter.startDiscovery()) {
                return@withContext StatusCode.fail(ErrorCode.SCAN_CANNOT_OPEN)
            }
            delay(12000)
            if (!this@withContext.isActive) {
                return@withContext StatusCode.fail(ErrorCode.SCAN_CANCELED)
            }
            if (!adapter.cancelDiscovery()) {
                return@withContext StatusCode.fail(ErrorCode.SCAN_CANNOT_CLOSE)
            }
        }
        StatusCode.success
    }

    /**
     * Keeps only bonded devices whose isConnected, looked up by reflection, returns true; a
     * missing method throws out of here and is absorbed by the runCatching in internalStartScan.
     */
    private fun getBoundedDevice() : List<BluetoothDevice>{
        if(::adapter.isInitialized){
            val invokeIsConnected = BluetoothDevice::class.java.getDeclaredMethod("isConnected").apply { isAccessible = true }
            return adapter.bondedDevices.filter {
                invokeIsConnected.invoke(it)==true
            }
        } else {
            return emptyList()
        }
    }

    /**
     * A second startScan first cancels the earlier scan job, so the earlier caller resumes with
     * SCAN_CANCELED while the new scan begins.
     */
    override suspend fun startScan(service: List<UUID>): StatusCode {
        val checkScanPermission = checkScanPermission()
        if (checkScanPermission != Success) {
            return checkScanPermission
        }
        internalStopScan()
        // The caller stays suspended until the whole scan sequence returns, about 17 s unless
        // stopped; a stopped scan returns SCAN_CANCELED. The job starts atomically, so even one
        // cancelled at once runs and resumes the caller.
        return suspendCoroutine {
            // The job is stored before it runs; internalStopScan cancels it through scanJob.
            scanJob = scope.launch(start = CoroutineStart.ATOMIC) {
                it.resume(try { internalStartScan(service) } catch (e: CancellationException) { StatusCode.fail(ErrorCode.SCAN_CANCELED) })
            }
        }
    }

    /**
     * Has the same permission gate as startScan, so without scan permissions a running scan cannot
     * be stopped through this call.
     */
    override suspend fun stopScan(): StatusCode {
        val checkScanPermission = checkScanPermission()
        if (checkScanPermission != Success) {
            return checkScanPermission
        }
        return internalStopScan()
    }

    /**
     * API 33+ uses the typed getParcelableExtra, and older versions use the untyped one.
     */
    @SuppressLint("InlinedApi")
    private fun getBluetoothDevice(intent: Intent): BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
    } else {
        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
    }

    /**
     * Runs on the handler thread because of the handler given to registerReceiver; a null intent
     * is ignored.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Unconfined starts the coroutine right away on the current receiver thread, so events are
        // processed in arrival order up to their first suspending emit.
        scope.launch(Dispatchers.Unconfined) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra becomes -1 before it is mapped through BluetoothState.form.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1).let {
                        BluetoothState.form(it)
                    }
                    // Any state other than ON (turning off, off, turning on) stops scanning first,
                    // so collectors of stateFlow see the new state only after the scan job is
                    // gone.
                    if (state != BluetoothState.ON) {
                        internalStopScan()
                    }
                    this@ProviderImp.stateFlow.emit(state)
                }

                BluetoothDevice.ACTION_FOUND -> {
                    getBluetoothDevice(intent)?.let {
                        whenDiscoverDevice.emit(it)
                    }
                }

                // These two track classic discovery only, so a BLE-only scan phase is reflected
                // solely through the emits in internalStartScan and internalStopScan.
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    isScanningFlow.emit(true)
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    isScanningFlow.emit(false)
                }

                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    getBluetoothDevice(intent)?.let {
                        whenConnectDevice.emit(it)
                    }
                }

                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    getBluetoothDevice(intent)?.let {
                        whenDisconnectDevice.emit(it)
                    }
                }

                else -> {}
            }
        }
    }

}
