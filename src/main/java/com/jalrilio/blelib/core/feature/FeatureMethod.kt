/*
 * Handles Flutter method-channel calls for BLE device features by finding connected devices in
 * DeviceMethod.connectedPools and keeping one cached DeviceFeature per device in bleFeatureMap.
 * The names findFeature, listen and cancel are handled directly, and every other method name is
 * treated as a property operation. Those operations go to DeviceFeature.parseProperty in a
 * background coroutine, and the reply is posted on the main thread. Listeners are addressed by a
 * field-separated string that is parsed into a ListenMethod, and their values are pushed back
 * through eventChannel with that same string as the method name. unregisterAllByDevice and release
 * unregister listeners and then drop the cached entries.
 */
package com.jalrilio.blelib.core.feature

import android.util.Log
import com.jalrilio.blelib.common.PluginConstants
import com.jalrilio.blelib.core.device.DeviceMethod
import com.jalrilio.blue.device.Device
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeatureMethod(
    private val eventChannel: MethodChannel,
) : MethodChannel.MethodCallHandler {

    /**
     * Cache of DeviceFeature objects; getDeviceFeature and cancelListener key it by device
     * address, while parseFeature keys it by the deviceId argument.
     */
    private val bleFeatureMap: MutableMap<String, DeviceFeature> by lazy {
        mutableMapOf()
    }

    /**
     * Each call returns a new scope backed by Dispatchers.Default.
     */
    private fun getScope() = CoroutineScope(Dispatchers.Default)

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        when (call.method) {
            "findFeature" -> findFeature(call, result)
            "listen" -> registerListener(call, result)
            "cancel" -> cancelListener(call, result)
            else -> parseFeature(call, result)
        }
    }

    /**
     * 寻找是否存在某Feature
     */
    private fun findFeature(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val arguments = call.arguments
        if (arguments is List<*>) {
            // Expects a list of [deviceId, featureName]; a shorter list, an unknown device or a
            // null name answers false rather than an error.
            if (arguments.size < 2) return result.success(false)
            val device = findDeviceById("${arguments[0]}") ?: return result.success(false)
            val deviceFeature = getDeviceFeature(device)
            val featureName = arguments[1] ?: return result.success(false)
            result.success(deviceFeature.findFeature(featureName) != null)
        } else {
            result.success(false)
        }
    }

    private fun getDeviceFeature(device: Device): DeviceFeature {
        val address = device.address
        // Creates the DeviceFeature on first request and reuses it afterwards, so listeners
        // registered on it stay in place across calls.
        var deviceFeature = bleFeatureMap[address]
        if (deviceFeature == null) {
            deviceFeature = DeviceFeature(device,getScope())
            bleFeatureMap[address] = deviceFeature
        }
        return deviceFeature
    }

    private fun registerListener(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val method = call.arguments.toString()
        val listenMethod = getListenMethod(method)
        if (listenMethod == null) {
            result.success(false)
            return
        }
        // Only strings whose first field is "feature" are accepted.
        if (listenMethod.head != "feature") return result.success(false)
        val device = findDeviceById(listenMethod.deviceId)
        if (device == null) {
            result.success(false)
            return
        }
        val deviceFeature = getDeviceFeature(device)
        try {
            deviceFeature.listen(
                listenMethod.feature,
                listenMethod.property
            ) {
                // Send failures inside the listener callback are swallowed.
                try {
                    sendMessage(method, it)
                } catch (ignored: Throwable) {
                }
            }
        } catch (throwable: Throwable) {
            // If registration throws, the error text goes out as an event on the same method
            // string, and the call still answers true below.
            sendMessage(
                method,
                throwable.message ?: "Listen Exception"
            )
        }
        result.success(true)
    }

    private fun cancelListener(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val listenMethod = getListenMethod(call.arguments.toString()) ?: return result.success(false)
        if (listenMethod.head != "feature") return result.success(false)
        val device = findDeviceById(listenMethod.deviceId)
        if (device == null) {
            result.success(false)
            return
        }
        // Without a cached DeviceFeature nothing is registered for this device, so the call
        // answers false.
        val deviceFeature = bleFeatureMap[device.address] ?: return result.success(false)
        val feature = deviceFeature.findFeature(listenMethod.feature)

        if (feature == null) {
            result.success(false)
            return
        }
        // The key is built from the feature's device address, the feature's string form and the
        // property.
        deviceFeature.unregister("${feature.device.address}/${feature}/${listenMethod.property}")
        result.success(true)
    }

    /**
     * 解析格式为 head;deviceId;property;feature 的监听参数
     */
    private fun getListenMethod(method: String): ListenMethod? {
        val split = method.split(PluginConstants.SPLIT_KEY_FIELD)
        // A string with fewer than four fields, for example three, yields null; any fields after
        // the fourth are ignored.
        if (split.size < 4) return null
        return ListenMethod(
            head = split[0],
            deviceId = split[1],
            property = split[2],
            feature = split[3],
        )
    }

    private fun findDeviceById(deviceId: String): Device? {
        // Only devices currently present in DeviceMethod.connectedPools are found; any other id
        // yields null.
        return DeviceMethod.connectedPools[deviceId]
    }


    private fun sendMessage(
        method: String,
        arguments: Any?
    ) {
        Log.i("TAG", "sendMessage >>> method:$method, arguments:$arguments")
        // Posts invokeMethod to the main thread, so this can be called from any thread.
        MainScope().launch {
            eventChannel.invokeMethod(
                method,
                arguments
            )
        }
    }

    private fun parseFeature(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        try {
            val arguments = getMethodArguments(call.arguments)
            val deviceId = arguments.deviceId

            val device = findDeviceById(deviceId)
            if (device == null) {
                result.error(call.method, "Device cannot be null", "连接池中不存在该device(${deviceId})")
                return
            }
            // Builds and caches a DeviceFeature on first use for this deviceId.
            val deviceFeature = bleFeatureMap[deviceId] ?: DeviceFeature(device,getScope()).also {
                bleFeatureMap[deviceId] = it
            }

            val property = arguments.property
            if (property == null) {
                result.error(call.method, "Property cannot be null", "不存在property")
                return
            }
            val value = arguments.value

            // The work runs in a background coroutine, the reply on the main thread as Flutter
            // requires. Every path answers exactly once.
            getScope().launch {
                try {
                    deviceFeature.parseProperty(call.method, property, value).apply {
                        // A Unit result is reported as true; any other return value, null
                        // included, is sent back as it is.
                        if (this is Unit) {
                            withContext(Dispatchers.Main) { result.success(true) }
                        } else {
                            withContext(Dispatchers.Main) { result.success(this@apply) }
                        }
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    withContext(Dispatchers.Main) { result.error(call.method, throwable.message, "parseProperty异常") }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Catches argument errors thrown by getMethodArguments, such as a non-Map argument or
            // a missing deviceId, and reports them before any coroutine starts.
            result.error(call.method, throwable.message, "解析Feature异常")
        }
    }

    private fun getMethodArguments(
        arguments: Any
    ): MethodArguments {
        // error() throws IllegalStateException, which the outer catch in parseFeature turns into
        // result.error.
        if (arguments !is Map<*, *>) {
            error("arguments类型不匹配(不为Map)")
        }
        @Suppress("UNCHECKED_CAST")
        arguments as Map<String, Any>
        // deviceId is mandatory; property and value may be absent here, although parseFeature
        // rejects a null property.
        val deviceId = arguments["deviceId"] ?: throw IllegalArgumentException("deviceId不能为null")
        val property = arguments["property"]
        val value = arguments["value"]
        return MethodArguments(
            deviceId.toString(), property?.toString(), value
        )
    }

    fun unregisterAllByDevice(deviceId: String) {
        // Removes the entry before unregistering, so a later call for this device builds a fresh
        // DeviceFeature.
        val deviceFeature = bleFeatureMap.remove(deviceId)
        deviceFeature?.unregisterAll()
    }

    fun release() {
        // Unregisters every cached feature's listeners, then empties the cache so that later calls
        // recreate entries on demand.
        for ((_, deviceFeature) in bleFeatureMap) {
            deviceFeature.unregisterAll()
        }
        bleFeatureMap.clear()
    }
}
