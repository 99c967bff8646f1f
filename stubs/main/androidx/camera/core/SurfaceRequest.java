// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;
import androidx.core.util.Consumer;
import java.util.concurrent.Executor;

/**
 * Result holds just the surface, with no CameraX result code; the listener runs only when release
 * follows provideSurface.
 */
public final class SurfaceRequest {
    private final Size resolution;
    private Surface surface;
    private Executor executor;
    private Consumer<Result> listener;

    public SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    public void provideSurface(Surface surface, Executor executor, Consumer<Result> resultListener) {
        this.surface = surface;
        this.executor = executor;
        this.listener = resultListener;
    }

    /** The camera is done with the surface it was given. */
    public void release() {
        if (surface == null) return;
        Result result = new Result(surface);
        executor.execute(() -> listener.accept(result));
        surface = null;
    }

    public static final class Result {
        private final Surface surface;

        Result(Surface surface) {
            this.surface = surface;
        }

        public Surface getSurface() {
            return surface;
        }
    }
}
