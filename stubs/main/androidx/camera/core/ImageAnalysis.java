// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
package androidx.camera.core;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Frames arrive only through deliver, as a single Y plane whose row stride equals the width, not
 * as CameraX's three YUV planes; a frame is dropped while the last one is still open.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private final AtomicBoolean busy = new AtomicBoolean();

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /**
     * Hands one frame (its Y plane) to the analyzer. With STRATEGY_KEEP_ONLY_LATEST a frame that
     * comes while the last one is not closed yet is dropped; false then.
     */
    public boolean deliver(int width, int height, byte[] luma) {
        if (analyzer == null || !busy.compareAndSet(false, true)) return false;
        ByteBuffer buffer = ByteBuffer.allocateDirect(luma.length);
        buffer.put(luma).rewind();
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            public int getRowStride() { return width; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return buffer; }
        };
        ImageProxy image = new ImageProxy() {
            public ImageProxy.PlaneProxy[] getPlanes() { return new ImageProxy.PlaneProxy[]{plane}; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public void close() { busy.set(false); }
        };
        try {
            executor.execute(() -> analyzer.analyze(image));
        } catch (RuntimeException e) {
            busy.set(false);
            return false;
        }
        return true;
    }

    /**
     * All three setters ignore their argument, unlike CameraX.
     */
    public static final class Builder {
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
