/*
 * Bridges the Flutter method channel to the native Bluetooth and QR scanning code. Attaching to
 * the engine creates the channel, makes this object the static instance that getInstance returns,
 * and initialises CentralManager with the application context. Detaching removes the handler and
 * releases CentralManager. Incoming calls are routed by method-name prefix, and notices go back
 * through post on the main looper. The activity field is set only while an activity is attached,
 * so code that reads it must expect null.
 */
package com.jalrilio.moza;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jalrilio.moza.ble.core.CentralManager;
import com.jalrilio.moza.ble.permission.PermissionTools;
import com.jalrilio.moza.qrscan.CameraViewFactory;
import com.jalrilio.moza.qrscan.CameraViewFlutterPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plugin behind the "com.jalrilio.moza" channel: "bluetooth/..." and "motion_control/..." calls
 * go to CentralManager, "QR_code/..." calls to the QR view factory, and notices go back to Dart
 * through post.
 */
public class MozaPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.jalrilio.moza";

    /**
     * Set on engine attach; getInstance returns null before the first attach.
     */
    private static MozaPlugin instance;

    /**
     * Null between onDetachedFromActivityForConfigChanges and the reattach, and again after
     * onDetachedFromActivity.
     */
    public Activity mActivity;
    public MethodChannel mMethodChannel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MozaPlugin getInstance() {
        return instance;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        instance = this;
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        mMethodChannel.setMethodCallHandler(this);
        CentralManager.getInstance().init(binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
        CentralManager.getInstance().release();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A QR_code call made while no factory exists falls through to notImplemented, as does any
        // call with an unknown prefix.
        if (call.method.startsWith("bluetooth/") || call.method.startsWith("motion_control/")) {
            CentralManager.getInstance().onMethodCall(call, result);
        } else if (call.method.startsWith("QR_code/") && CameraViewFlutterPlugin.getCameraViewFactory() != null) {
            CameraViewFactory factory = CameraViewFlutterPlugin.getCameraViewFactory();
            factory.onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Sends a notice to Dart on the main thread, where Flutter takes channel calls; Bluetooth
     * callbacks come on other threads.
     */
    public void post(String method, Object arguments) {
        // The lambda reads mMethodChannel when the runnable runs, not when post is called.
        mainHandler.post(() -> mMethodChannel.invokeMethod(method, arguments));
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
        // The same registration runs again on reattach, because
        // onReattachedToActivityForConfigChanges calls this method.
        binding.addRequestPermissionsResultListener(PermissionTools::onRequestPermissionsResult);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        mActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }
}
