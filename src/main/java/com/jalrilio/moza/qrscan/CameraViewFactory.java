/*
 * Creates the QR camera platform views and tracks them by Flutter view id, driving them from Dart
 * method calls. Flutter calls create for each new view, which stores it in cameraMap; onMethodCall
 * then looks the view up by the integer argument and creates its camera, starts, stops or forgets
 * it. Each view reports decoded text through onResult, which sends an id and value map to Dart on
 * the plugin's method channel.
 */
package com.jalrilio.moza.qrscan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.jalrilio.moza.MozaPlugin;
import com.jalrilio.moza.ble.permission.OnPermissionCallback;
import com.jalrilio.moza.ble.permission.PermissionTools;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

public class CameraViewFactory extends PlatformViewFactory {

    private Activity context;
    /**
     * Keyed by Flutter view id; a reused id replaces the earlier view, and entries leave only
     * through dispose(int).
     */
    private Map<Integer, CameraView> cameraMap = new HashMap<>();

    private MethodChannel methodChannel;


    public CameraViewFactory(Activity context) {
        super(StandardMessageCodec.INSTANCE);
        this.context = context;
        // Read only once here, so the plugin's channel must already be set when this factory is
        // built.
        methodChannel = MozaPlugin.getInstance().mMethodChannel;
    }


    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        CameraView view = new CameraView(context, viewId, this);
        cameraMap.put(viewId, view);
        return view;
    }

    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Only an Integer argument, the view id, is handled; other arguments and unknown methods
        // are ignored. Every call is answered with null, so that Dart's await ends.
        if(methodCall.arguments instanceof Integer){
            int id = (int) methodCall.arguments;

            if("QR_code/create".equals(methodCall.method)){
                createCamera(id);

            }else if("QR_code/start".equals(methodCall.method)){
                start(id);

            }else if("QR_code/stop".equals(methodCall.method)){
                stop(id);

            }else if("QR_code/dispose".equals(methodCall.method)){
                // Stops scanning and forgets the view; the camera driver is closed by
                // CameraView.dispose when Flutter disposes the view.
                dispose(id);

            }
        }
        result.success(null);
    }

    private void create(int id) {
        // Runtime permission requests exist from API 23; below that the camera permission is
        // granted at install, so the camera is created directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionTools.lacksPermissions(context, Manifest.permission.CAMERA)) {
                createCamera(id);
            } else {
                PermissionTools.authorizedOperation(context, new OnPermissionCallback() {
                    @Override
                    public void onRequestAllow(String permissionName) {
                        createCamera(id);
                    }

                    // On refusal, or refusal with no further asking, no camera is created and Dart
                    // is not told.
                    @Override
                    public void onRequestRefuse(String permissionName) {

                    }

                    @Override
                    public void onRequestNoAsk(String permissionName) {

                    }
                }, Manifest.permission.CAMERA);
            }
        }else{
            createCamera(id);
        }



    }

    private void createCamera(int id){
        // An id not in the map, such as one already disposed, makes this helper and start and stop
        // no-ops.
        CameraView cameraView = cameraMap.get(id);
        if(cameraView!=null){
            cameraView.createCamera();
        }
    }

    private void start(int id){
        CameraView cameraView = cameraMap.get(id);
        if(cameraView!=null){
            cameraView.startScan();
        }
    }

    private void stop(int id){
        CameraView cameraView = cameraMap.get(id);
        if(cameraView!=null){
            cameraView.stop();
        }
    }

    private void dispose(int id){
        // Stop runs first because once removed the view can no longer be found to quit its
        // handler.
        stop(id);
        cameraMap.remove(id);
    }

    public void onResult(int id, String value){
        // E.g. view 3 decoding "abc" sends QR_code/result with {"id": 3, "value": "abc"}.
        Map<String, Object> map = new HashMap<>();
        map.put("id",id);
        map.put("value",value);
        methodChannel.invokeMethod("QR_code/result",map);
    }


}
