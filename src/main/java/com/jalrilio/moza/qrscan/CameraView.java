/*
 * Shows a camera preview on a SurfaceView hosted as a Flutter platform view and decodes barcodes
 * through a CaptureActivityHandler. The driver opens once a surface exists, from surfaceCreated or
 * from createCamera when the surface was already made. The handler field, null while not scanning,
 * is built by startScan and cleared by stop. Decoded text goes to the factory with this view's id,
 * and the preview restarts six seconds later.
 */
package com.jalrilio.moza.qrscan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrilio.moza.qrscan.camera.CameraManager;
import com.jalrilio.moza.qrscan.camera.decoding.CaptureActivityHandler;

import io.flutter.plugin.platform.PlatformView;

import java.io.IOException;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class CameraView implements PlatformView,  SurfaceHolder.Callback {

    private CameraViewFactory factory;

    private int id;
    private Handler mHandler;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    private CaptureActivityHandler handler;

    private SurfaceView surfaceView;

    CameraView(Context cxt, int id, CameraViewFactory factory) {
        System.out.println("CameraView1");
        this.id = id;
        this.factory = factory;
        // Bound to the constructing thread's looper; handleDecode posts the delayed preview
        // restart to it.
        mHandler = new Handler();
        // Runs before any CameraManager.get() call in this class, which initCamera and dispose
        // depend on.
        CameraManager.init(cxt);
        surfaceView = new SurfaceView(cxt);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            // The camera service may fail to connect
            return;
        }
        if (handler == null) {
            startScan();

        }
    }

    public void startScan() {
        // Repeated calls keep the existing handler, so one view runs at most one decode handler
        // until stop clears it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void dispose() {
        stop();
        CameraManager.get().closeDriver();
    }

    public void stop(){
        if (handler != null) {
            handler.quitSynchronously();
            // Clearing the field lets a later startScan build a fresh handler and makes a pending
            // restart from handleDecode skip.
            handler = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
        // The flag stops a repeated surfaceCreated from opening the driver again while the surface
        // lives.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
        hasSurface = false;

    }

    public Handler getHandler() {
        return handler;
    }

    public void handleDecode(Result rawResult) {
        String value = rawResult.getText();
        System.out.println("result = "+value);

        if(factory !=null){
            factory.onResult(id, value);
        }

        // Restart the preview after a delay
        Message message = new Message();
        message.what = CaptureActivityHandler.RESTART_PREVIEW;
        // E.g. a result at t = 0 restarts the preview at t = 6 s unless stop ran in between; the
        // message is handed straight to handleMessage, not queued on the scan handler.
        mHandler.postDelayed(() -> {
            if (handler != null) {
                handler.handleMessage(message);
            }
        }, 6000L);
    }

    public void createCamera() {
        System.out.println("createCamera");
        if (hasSurface) {
            // The surface already exists, so surfaceCreated() won't be called; init the camera here.
            initCamera(surfaceView.getHolder());

        }
        decodeFormats = null;
        characterSet = null;
    }
}
