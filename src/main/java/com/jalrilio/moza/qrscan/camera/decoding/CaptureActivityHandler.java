/*
 * Two threads share the scan. This handler runs on the main looper, keeps the state and talks to
 * CameraManager and the view. decodeHandler runs on its own thread, turns each frame into a zxing
 * result and posts DECODE_SUCCEEDED or DECODE_FAILED back. The constructor starts the preview and
 * the first frame request, so CameraManager.init and openDriver have to run before it.
 * quitSynchronously ends the decode thread and silences this handler.
 */
package com.jalrilio.moza.qrscan.camera.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalrilio.moza.qrscan.CameraView;
import com.jalrilio.moza.qrscan.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan for a CameraView: it starts the preview and asks for one frame at a time, which a
 * decode thread reads with zxing. A decoded code goes to CameraView.handleDecode and scanning
 * pauses until message RESTART_PREVIEW (6) comes; a frame without a code asks for the next one.
 */
public final class CaptureActivityHandler extends Handler {

    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int QUIT = 5;
    public static final int RESTART_PREVIEW = 6;

    /**
     * PREVIEW means a frame request is out, SUCCESS means a result was delivered and the handler
     * waits for RESTART_PREVIEW, and DONE means quitSynchronously has run.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final CameraView cameraView;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    public CaptureActivityHandler(CameraView cameraView, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The main looper puts handleMessage and CameraView.handleDecode on the UI thread,
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.cameraView = cameraView;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    private boolean decode(Message message) {
        if (message.what == QUIT) {
            decodeThread.quit();
            return true;
        }
        if (message.what != DECODE) {
            return false;
        }
        int width = message.arg1;
        int height = message.arg2;
        Result result = null;
        try {
            // In NV21 the first width*height bytes are the Y plane, so cropping the whole frame
            // reads only grey values; the final false means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    (byte[]) message.obj, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in the constructor, while decode(image) would
            // clear them.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state after every frame, whether or not a code was found.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        if (state == State.DONE) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                cameraView.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
        }
    }

    private void restartPreviewAndDecode() {
        // This check stops a second frame request from going out when RESTART_PREVIEW arrives
        // while one is already pending.
        if (state != State.PREVIEW) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        // Set first, so handleMessage drops results that are already queued or still coming from
        // the decode thread.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeHandler.sendEmptyMessage(QUIT);
        try {
            // Waits at most 500 ms; a decode that is still running may post later, and the DONE
            // check drops that result.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
