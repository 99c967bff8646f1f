/*
 * Bridges a Flutter method channel to the Bluetooth and motion-control objects it is given.
 * onMethodCall dispatches each incoming method name, and slow Bluetooth work runs on a background
 * coroutine before replying on the main thread. "listen" and "cancel" start or stop four
 * long-lived collectors. Their values go back to Dart through eventChannel under
 * "central;"-prefixed names via sendMessage. Each collector's Job has its own field, so each
 * stream runs at most once, and release stops all four.
 */
package com.jalrilio.blelib.core.central

import android.util.Log
import com.jalrilio.blelib.core.device.DeviceMethod
import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.Bluetooth
import com.jalrilio.blue.BluetoothState
import com.jalrilio.blue.SomatosensoryControl
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.device.Device
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CentralMethod(
    private val bluetooth: Bluetooth,
    private val somatosensoryControl: SomatosensoryControl,
    private val eventChannel: MethodChannel
) : MethodChannel.MethodCallHandler {
    /**
     * Being a getter, each use builds a fresh scope with no shared parent, so coroutines launched
     * from it can be stopped only through the Job fields below.
     */
    private val defaultScope: CoroutineScope get() = CoroutineScope(Dispatchers.Default)
    /**
     * Each of these four holds the running collector for one stream, and null means not listening;
     * that null is what lets listen start a collector and lets cancel followed by listen restart
     * it.
     */
    private var bleStateJob: Job? = null
    private var scanDeviceJob: Job? = null
    private var scanStateJob: Job? = null
    private var motionAxisJob: Job? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isScanning" -> {
                val isScanning = bluetooth.isScanning
                result.success(isScanning)
            }

            "disableBle" -> {
                disableBle(result)
            }

            "startDeviceScan" -> {
                // The reply is sent only after startScan returns, on the main thread as Flutter
                // requires.
                defaultScope.launch {
                    bluetooth.startScan()
                    withContext(Dispatchers.Main) { result.success(true) }
                }
            }

            "stopDeviceScan" -> {
                defaultScope.launch {
                    bluetooth.stopScan()
                    withContext(Dispatchers.Main) { result.success(true) }
                }
            }

            "cancel" -> {
                // Arguments arrive as one string such as "central;scannedDevices". The "central"
                // check is case-sensitive, while the stream keys are matched ignoring case, in
                // this order, with the first match winning. A string that has "central" but no
                // known key still replies true.
                val method = call.arguments.toString()
                if (!method.contains("central")) {
                    result.notImplemented()
                    return
                }
                if (method.contains("scanStateChanges", true)) {
                    cancelScanStateJob()
                } else if (method.contains("scannedDevices", true)) {
                    cancelScanDeviceJob()
                } else if (method.contains("bleStateChanges", true)) {
                    cancelBleStateJob()
                }else if (method.contains("motionAxis", true)) {
                    cancelMotionAxisJob()
                }
                result.success(true)
            }

            "listen" -> {
                // Key matching is the same as in cancel. Listening to a stream whose collector is
                // already running changes nothing but still replies true.
                val method = call.arguments.toString()
                if (!method.contains("central")) {
                    result.notImplemented()
                    return
                }
                if (method.contains("scanStateChanges", true)) {
                    scanStateListener()
                } else if (method.contains("scannedDevices", true)) {
                    scanDeviceListener()
                } else if (method.contains("bleStateChanges", true)) {
                    bleStateListener()
                }else if (method.contains("motionAxis", true)) {
                    motionAxisListener()
                }
                result.success(true)
            }

            "setScanConfig" -> {
                // A missing nameFilter replies false, and a non-list replies an error that embeds
                // the value. An empty list replies true and leaves the current filter unchanged.
                if(call.arguments is Map<*,*>){
                    val nameFilter = (call.arguments as Map<*,*>).get("nameFilter")
                    if(nameFilter == null){
                        result.success(false)
                        return
                    }
                    if(nameFilter !is List<*>){
                        result.error(call.method,"参数类型错误（${nameFilter}）",null)
                        return
                    }
                    if(nameFilter.isEmpty()){
                        result.success(true)
                        return
                    }
                    // Replaces a filter held on the Bluetooth class itself. A device passes when
                    // its name contains any entry, ignoring case: with ["abc"], "ABC-1" passes and
                    // "xyz" fails. A device with no name never passes, and a null entry is matched
                    // as a fixed default name.
                    Bluetooth.filterOperation = { device ->
                        val deviceName = device.name
                        nameFilter.any {
                            val name = it?.toString()?:"MOZA"
                            deviceName?.contains(name,true) == true
                        }
                    }
                   result.success(true)
                }else{
                    result.error(call.method,"参数类型错误（${call.arguments}）",null)
                    return
                }
            }

            "motionControlStart" -> {
                somatosensoryControl.startControl()
                result.success(true)
            }
            "enableBle" -> {
                enableBle(result)
            }

            "isBleOpen" -> {
                val isBleOpen = bluetooth.state == BluetoothState.ON
                result.success(isBleOpen)
            }

            "disconnect" -> {
                // A missing deviceId becomes an empty string compared against device addresses. A
                // device that is not found yields a false reply, not an error.
                val device = getDeviceById(call)
                if (device == null) {
                    result.success(false)
                    return
                }
                defaultScope.launch {
                    val code = device.disconnect()
                    // Only StatusCode.success maps to true; every other code is reported as false,
                    // and the code itself is not passed to Dart.
                    withContext(Dispatchers.Main) { result.success(code == StatusCode.success) }
                }
            }

            "motionControlStop" -> {
                somatosensoryControl.stopControl()
                result.success(true)
            }
            "connect" -> {
                val device = getDeviceById(call)
                if (device == null) {
                    result.success(false)
                    return
                }
                defaultScope.launch {
                    val code = device.connect()
                    withContext(Dispatchers.Main) { result.success(code == StatusCode.success) }
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    private fun enableBle(result: MethodChannel.Result) {
        defaultScope.launch {
            // Uses the Bluetooth companion rather than the injected instance; the reply is true
            // only for StatusCode.success.
            val code = Bluetooth.open()
            withContext(Dispatchers.Main) { result.success(code == StatusCode.success) }
        }
    }

    private fun disableBle(result: MethodChannel.Result) {
        defaultScope.launch {
            val code = Bluetooth.close()
            withContext(Dispatchers.Main) { result.success(code == StatusCode.success) }
        }
    }

    private fun getDeviceById(call: MethodCall): Device? {
        val deviceId = call.argument<String>("deviceId") ?: ""
        return bluetooth.devices.find { it.address == deviceId }
    }

    private fun cancelBleStateJob() {
        bleStateJob?.cancel()
        bleStateJob = null
    }

    private fun bleStateListener() {
        // This guard makes repeated listen calls harmless. Dart receives true only while the state
        // equals BluetoothState.ON, so every other state reads as false.
        if (bleStateJob != null) return
        bleStateJob = defaultScope.launch {
            Bluetooth.stateFlow.collect {
                sendMessage("central;bleStateChanges", it == BluetoothState.ON)
            }
        }
    }

    private fun cancelScanDeviceJob() {
        scanDeviceJob?.cancel()
        scanDeviceJob = null
    }

    private fun scanDeviceListener() {
        if (scanDeviceJob != null) return
        scanDeviceJob = defaultScope.launch {
            // Each emission sends the whole current list, not just the changes. A scanned device
            // is swapped for the entry in DeviceMethod.connectedPools whose name and address both
            // match, so Dart sees the connected instance's data.
            bluetooth.devicesFlow.collect { devices ->
                sendMessage("central;scannedDevices", devices.map { refDevice ->
                    // Prefer the already connected instance of a scanned device
                    val device = DeviceMethod.connectedPools.values.find {
                        refDevice.name == it.name && refDevice.address == it.address
                    } ?: refDevice
                    val map = device.toMap()
                    Log.i("FEATURE", "scanDeviceListener >>> devices:$refDevice")
                    map
                }.toList())
            }
        }
    }

    private fun cancelScanStateJob() {
        scanStateJob?.cancel()
        scanStateJob = null
    }

    private fun scanStateListener() {
        if (scanStateJob != null) return
        scanStateJob = defaultScope.launch {
            bluetooth.scanningFlow.collect {
                sendMessage("central;scanStateChanges", it)
            }
        }
    }
    private fun motionAxisListener() {
        if (motionAxisJob != null) return
        motionAxisJob = defaultScope.launch {
            somatosensoryControl.somatosensoryAxis.collect {
                // Each axis value is turned into a map with toMap before it is sent, so the
                // channel carries a map rather than the object itself.
                sendMessage("central;motionAxis", it.toMap())
            }
        }
    }
    private fun cancelMotionAxisJob() {
        motionAxisJob?.cancel()
        motionAxisJob = null
    }
    /**
     * Invocations are posted to Dispatchers.Main because Flutter channel calls must happen on the
     * platform main thread, while the collectors run on Dispatchers.Default. Nothing waits for a
     * reply from Dart.
     */
    internal fun sendMessage(method: String, arguments: Any?) {
        CoroutineScope(Dispatchers.Main).launch {
            eventChannel.invokeMethod(method, arguments)
        }
    }

    /**
     * Cancels only the four stream collectors. An active scan or motion control is not stopped,
     * and coroutines launched for one-off calls are not tracked.
     */
    fun release() {
        cancelBleStateJob()
        cancelScanDeviceJob()
        cancelScanStateJob()
        cancelMotionAxisJob()
    }
}
