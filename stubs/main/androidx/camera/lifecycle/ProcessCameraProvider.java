// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
// The camera is a device: it opens while its lifecycle owner is started, asks the preview for a
// surface, and hands each frame that the host sends (sendFrame) to the bound analyzers.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance ignores the context and hands back one finished future, and the selector is ignored.
 * Each bind makes its own camera, which jumps straight between CLOSED and OPEN on ON_START and
 * ON_STOP, skipping CameraX's OPENING and CLOSING states.
 */
public final class ProcessCameraProvider {
    /** The back camera of a phone: mounted a quarter turn from the display, 16:9 preview. */
    public static final int SENSOR_ROTATION = 90;
    /**
     * Every surface request asks for this size, whatever aspect ratio the preview was built with.
     */
    public static final Size PREVIEW_SIZE = new Size(1280, 720);

    private static CameraXConfig config;
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<BoundCamera> bound = new ArrayList<>();

    public static synchronized void configureInstance(CameraXConfig cameraXConfig) {
        if (config != null) throw new IllegalStateException("CameraX has already been configured.");
        config = cameraXConfig;
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed lifecycle.");
        }
        // Unlike CameraX, a second bind with the same owner makes a second camera instead of
        // joining the first, and sendFrame offers each frame to every bound camera.
        BoundCamera camera = new BoundCamera(owner, useCases);
        synchronized (bound) {
            bound.add(camera);
        }
        owner.getLifecycle().addObserver(camera);
        return camera;
    }

    public void unbindAll() {
        List<BoundCamera> cameras;
        synchronized (bound) {
            cameras = new ArrayList<>(bound);
            bound.clear();
        }
        for (BoundCamera camera : cameras) camera.unbind();
    }

    /** Stand-in only: the host hands the camera one frame (its luma); true if an analyzer took it. */
    public static boolean sendFrame(int width, int height, byte[] luma) {
        List<BoundCamera> cameras;
        synchronized (INSTANCE.bound) {
            cameras = new ArrayList<>(INSTANCE.bound);
        }
        boolean taken = false;
        for (BoundCamera camera : cameras) taken |= camera.frame(width, height, luma);
        return taken;
    }

    private static final class BoundCamera implements Camera, CameraInfo, LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final UseCase[] useCases;
        private final MutableLiveData<CameraState> state = new MutableLiveData<>(new CameraState(CameraState.Type.CLOSED));
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean open;
        private SurfaceRequest request;

        BoundCamera(LifecycleOwner owner, UseCase[] useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) setOpen(true);
            else if (event == Lifecycle.Event.ON_STOP) setOpen(false);
        }

        private void setOpen(boolean opened) {
            if (open == opened) return;
            open = opened;
            state.setValue(new CameraState(opened ? CameraState.Type.OPEN : CameraState.Type.CLOSED));
            if (opened) {
                main.post(() -> {
                    for (UseCase useCase : useCases) {
                        if (useCase instanceof Preview && ((Preview) useCase).getSurfaceProvider() != null) {
                            request = new SurfaceRequest(PREVIEW_SIZE);
                            ((Preview) useCase).getSurfaceProvider().onSurfaceRequested(request);
                        }
                    }
                });
            } else if (request != null) {
                request.release();
                request = null;
            }
        }

        boolean frame(int width, int height, byte[] luma) {
            if (!open) return false;
            boolean taken = false;
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis) taken |= ((ImageAnalysis) useCase).deliver(width, height, luma);
            }
            return taken;
        }

        void unbind() {
            owner.getLifecycle().removeObserver(this);
            setOpen(false);
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public int getSensorRotationDegrees() {
            return SENSOR_ROTATION;
        }

        @Override
        public LiveData<CameraState> getCameraState() {
            return state;
        }
    }
}
