/*
 * Bridges a Flutter app to the Bluetooth library: it handles two method channels and forwards each
 * call by name to one of three sub-handlers. onAttachedToEngine must run first, because it builds
 * the channels, the sub-handlers and the motion-control object before initializing Bluetooth. The
 * central and device handlers share one Bluetooth instance, and all three share the event channel.
 * onDetachedFromEngine releases them and disposes that instance.
 */
package com.jalrilio.blelib

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.NonNull
import com.jalrilio.blelib.common.PluginConstants
import com.jalrilio.blelib.core.central.CentralMethod
import com.jalrilio.blelib.core.device.DeviceMethod
import com.jalrilio.blelib.core.feature.FeatureMethod
import com.jalrilio.blue.Bluetooth
import com.jalrilio.blue.SomatosensoryControl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

@SuppressLint("UnsafeOptInUsageError", "MissingPermission")
class LibBluePlugin : FlutterPlugin, MethodCallHandler {

    /**
     * Created with the plugin object, so the central and device handlers share this one instance.
     */
    private val bluetooth = Bluetooth()

    /// The MethodChannel that will handle the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var methodChannel: MethodChannel
    /**
     * Despite its name this is a second MethodChannel. Its incoming calls reach the same
     * onMethodCall as methodChannel.
     */
    private lateinit var eventChannel: MethodChannel

    private lateinit var centralMethod: CentralMethod
    private lateinit var deviceMethod: DeviceMethod
    private lateinit var featureMethod: FeatureMethod
    private lateinit var somatosensoryControl: SomatosensoryControl

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, PluginConstants.METHOD_CHANNEL_BLE)
        methodChannel.setMethodCallHandler(this)

        eventChannel = MethodChannel(flutterPluginBinding.binaryMessenger, PluginConstants.EVENT_CHANNEL_BLE)
        eventChannel.setMethodCallHandler(this)

        Bluetooth.allowDebugLog = true
        somatosensoryControl = SomatosensoryControl(flutterPluginBinding.applicationContext)

        featureMethod = FeatureMethod(eventChannel)
        centralMethod = CentralMethod(bluetooth, somatosensoryControl, eventChannel)
        // When the device handler passes a device to this callback, every feature registration for
        // that device is dropped. featureMethod is assigned just above, so the lambda never reads
        // an uninitialized property.
        deviceMethod = DeviceMethod(bluetooth, eventChannel) {
            featureMethod.unregisterAllByDevice(it)
        }

        // Runs last, after every handler is in place.
        Bluetooth.initialize(flutterPluginBinding.applicationContext)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {


        // centralMethod takes the scan, motion, connection and adapter calls. deviceMethod takes
        // signal strength, device info and system connections.
        when (call.method) {
            "startDeviceScan",
            "stopDeviceScan",
            "setScanConfig",
            "isScanning",
            "motionControlStart",
            "motionControlStop",
            -> {
                centralMethod.onMethodCall(call, result)
            }

            "connect",
            "disconnect",
            -> {
                centralMethod.onMethodCall(call, result)
            }

            "rssi",
            "readDeviceInfo",
            "sysConnectedDevices",
            -> {
                deviceMethod.onMethodCall(call, result)
            }

            "listen",
            "cancel",
            -> {
                // The arguments' text is searched case-insensitively in this order, so arguments
                // mentioning both "central" and "feature" go to centralMethod.
                if (call.arguments.toString().contains("central", true)) {
                    centralMethod.onMethodCall(call, result)
                } else if (call.arguments.toString().contains("feature", true)) {
                    featureMethod.onMethodCall(call, result)
                } else if (call.arguments.toString().contains("device", true)) {
                    deviceMethod.onMethodCall(call, result)
                }
            }


            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }

            "enableBle" -> {
                centralMethod.onMethodCall(call, result)
            }

            "disableBle" -> {
                centralMethod.onMethodCall(call, result)
            }

            "isBleOpen" -> {
                centralMethod.onMethodCall(call, result)
            }

            else -> {
                // Any other name containing "feature" in any case, such as "readFeature", reaches
                // featureMethod. Everything else is answered as not implemented.
                if (call.method.contains("feature", true)) {
                    featureMethod.onMethodCall(call, result)
                } else
                    result.notImplemented()
            }
        }
    }

    /**
     * Handlers are cleared before release, so no new channel call reaches a sub-handler being torn
     * down. bluetooth is disposed last, after the handlers that use it.
     */
    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setMethodCallHandler(null)

        centralMethod.release()
        deviceMethod.release()
        featureMethod.release()

        bluetooth.dispose()
    }
}
