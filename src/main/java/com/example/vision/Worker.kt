/*
 * Binds the back camera through CameraX with a 16:9 preview drawn into a Flutter texture and a YUV
 * analysis stream, and runs a single-object tracker over the first (luminance) plane of each
 * analyzed frame. A rectangle passed to startTracker is only stored; the next analyzed frame
 * rotates it into sensor pixels and hands it to Tracker.start. Each later tracked result is
 * checked against a safe border, mapped back to normalized display coordinates and posted to
 * Flutter on the main thread. bindingContextToCamera must run before frames or surface requests
 * arrive, and dispose unbinds and releases everything.
 */
package com.example.vision

import android.content.Context
import android.graphics.RectF
import android.view.Surface
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect as OpenCVRect
import org.opencv.core.Size

class Worker(
    context: Context,
    textureRegistry: TextureRegistry,
    private val lifecycleOwner: LifecycleController,
    val channel: MethodChannel,
    private val cameraProvider: ProcessCameraProvider,
) : Preview.SurfaceProvider, ImageAnalysis.Analyzer {

    /**
     * One thread runs every analyze call, so frames reach the tracker in order and never
     * concurrently.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val tracker = Tracker()

    val textureEntry: TextureRegistry.SurfaceTextureEntry =
        textureRegistry.createSurfaceTexture()

    private val mainExecutor = ContextCompat.getMainExecutor(context)

    /**
     * Pending normalized start rectangle; analyze reads it once and clears it, so each
     * startTracker call starts the tracker at most once.
     */
    private var trackArea: RectF? = null
    private var camera: Camera? = null

    /**
     * Checked by analyze; while false, frames are closed without any work.
     */
    val isTracking = AtomicBoolean(false)

    fun isCameraRunning(): Boolean {
        // False before bindingContextToCamera, since camera is still null and the state comparison
        // fails.
        return lifecycleOwner.isRunning() && camera?.cameraInfo?.cameraState?.value?.type == CameraState.Type.OPEN
    }

    /**
     * Counts consecutive frames that failed the safe-position check; a safe frame, stopTracker or
     * dispose resets it.
     */
    private var unsafePositionCount = 0

    /**
     * Preview size in display orientation, set by each surface request; null until the first one.
     */
    var resolution: Pair<Int, Int>? = null
        private set

    fun getAngle() = camera?.cameraInfo?.sensorRotationDegrees

    fun bindingContextToCamera(): Int {
        val preview = Preview.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .build()
            .also {
                it.setSurfaceProvider(::onSurfaceRequested)
            }

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .build()
            .also { it.setAnalyzer(executor, this) }

        val selector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        camera = cameraProvider.bindToLifecycle(
            lifecycleOwner, selector, preview, imageAnalysis
        )!!.also {
            // The observer posts runningSteam true on every transition into OPEN, not just the
            // first.
            it.cameraInfo.cameraState.observe(lifecycleOwner) { state ->
                if (state.type != CameraState.Type.OPEN) return@observe
                mainExecutor.execute { channel.invokeMethod("runningSteam", true) }
            }
        }

        // Returns the sensor rotation so the caller can orient the preview.
        return camera!!.cameraInfo.sensorRotationDegrees
    }

    override fun onSurfaceRequested(request: SurfaceRequest) {
        val surfaceTexture = textureEntry.surfaceTexture()
        val surface = Surface(surfaceTexture)

        // Example: a 1920x1080 request with rotation 90 stores resolution 1080x1920 and sends an
        // aspect ratio of 0.5625.
        val (width, height) = request.resolution.let { it.width to it.height }
        surfaceTexture.setDefaultBufferSize(width, height)

        val rotation = camera?.cameraInfo?.sensorRotationDegrees

        // Sensor rotated by a quarter turn swaps the displayed width and height
        val (w, h) = when (rotation) {
            90, 270 -> height to width
            else -> width to height
        }

        resolution = w to h

        mainExecutor.execute { channel.invokeMethod("aspectRatioStream", w / h.toDouble()) }

        // The surface is released once CameraX reports it is done with it.
        request.provideSurface(surface, mainExecutor) {
            it.surface.release()
        }
    }

    override fun analyze(image: ImageProxy) {
        // Every early return still closes the image, because with KEEP_ONLY_LATEST an unclosed
        // ImageProxy stops further frames from arriving.
        val plane = image.planes.firstOrNull() ?: return image.close()

        if (!isTracking.get()) return image.close()

        val rotation = camera?.cameraInfo?.sensorRotationDegrees ?: return image.close()

        // Row stride may include padding bytes beyond the visible image width
        val padding = plane.rowStride - (plane.pixelStride * image.width)

        // Columns include the padding so each Mat row lines up with one buffer row: width 640,
        // pixelStride 1 and rowStride 704 give 64 padding bytes and 704 columns.
        val mat = Mat(
            image.height,
            image.width + (padding / plane.pixelStride),
            CvType.CV_8UC1,
            plane.buffer
        )

        val pendingArea = trackArea
        if (pendingArea != null) {
            trackArea = null
            // The conversion uses the Mat's sensor-oriented size, not the display resolution.
            val area = convert(pendingArea, mat.cols(), mat.rows(), rotation)
            tracker.start(area)
            mainExecutor.execute { channel.invokeMethod("tracking", true) }
        }

        // A null result sends nothing for this frame.
        val result = tracker.track(mat)

        if (result != null) {
            val rect = result.rect
            val size = result.size

            // inspect may call stopTracker, yet this frame's coverage is still posted afterwards.
            inspect(rect, size)

            val coverage = capture(rect, size, rotation)
            mainExecutor.execute { channel.invokeMethod("tracked", coverage) }
        }

        mat.release()
        image.close()
    }

    fun startTracker(rect: RectF) {
        trackArea = rect
        isTracking.set(true)
    }

    /**
     * Also used by inspect, so it can run on the analysis thread as well as the caller's.
     */
    fun stopTracker() {
        trackArea = null
        isTracking.set(false)
        tracker.stop()
        unsafePositionCount = 0
        mainExecutor.execute { channel.invokeMethod("tracking", false) }
    }

    /**
     * Unbinding first stops new frames and surface requests before the executor and texture are
     * shut down; the camera-state observer goes too, so a later worker's events are not doubled.
     */
    fun dispose() {
        cameraProvider.unbindAll()
        camera?.cameraInfo?.cameraState?.removeObservers(lifecycleOwner)
        executor.shutdown()
        textureEntry.release()
        tracker.stop()
        tracker.release()
        isTracking.set(false)
        trackArea = null
        unsafePositionCount = 0
        mainExecutor.execute { channel.invokeMethod("tracking", false) ;
            channel.invokeMethod("runningSteam", false)}
    }

    // Stops tracking once the target stays outside the safe area for too many frames
    private fun inspect(rect: OpenCVRect, size: Size) {
        val center = Point(
            (rect.x + rect.width / 2).toDouble(),
            (rect.y + rect.height / 2).toDouble()
        )

        // Inner box with a 15% margin on each side: a 1000x500 frame gives x 150, y 75, width 700,
        // height 350.
        val safePositionLimit = OpenCVRect(
            (size.width * 0.15).toInt(),
            (size.height * 0.15).toInt(),
            (size.width * 0.7).toInt(),
            (size.height * 0.7).toInt()
        )

        val isSafePosition = safePositionLimit.contains(center)
                && rect.width > 20
                && rect.height > 20
                && !(rect.width >= size.width * 0.9)
                && !(rect.height >= size.height * 0.9)

        if (isSafePosition) {
            if (unsafePositionCount > 0) unsafePositionCount = 0
        } else {
            unsafePositionCount++
        }

        // Only the 31st consecutive unsafe frame triggers this; targetMissed is posted before
        // stopTracker posts tracking false.
        if (unsafePositionCount > 30) {
            mainExecutor.execute { channel.invokeMethod("targetMissed", null) }
            stopTracker()
        }
    }

    // Maps a normalized display rectangle into sensor pixel coordinates
    private fun convert(rectF: RectF, width: Int, height: Int, rotation: Int): OpenCVRect {
        return when (rotation) {
            // Example with rectF left 0.1, top 0.2, right 0.5, bottom 0.6 on a 640x480 Mat: x =
            // 0.2·640 = 128, y = 0.5·480 = 240, width = 0.4·640 = 256, height = 0.4·480 = 192.
            90 -> OpenCVRect(
                (rectF.top * width).toInt(), ((1 - rectF.right) * height).toInt(),
                (rectF.height() * width).toInt(), (rectF.width() * height).toInt(),
            )

            180 -> OpenCVRect(
                ((1 - rectF.right) * width).toInt(), ((1 - rectF.bottom) * height).toInt(),
                (rectF.width() * width).toInt(), (rectF.height() * height).toInt(),
            )

            270 -> OpenCVRect(
                ((1 - rectF.bottom) * width).toInt(), (rectF.left * height).toInt(),
                (rectF.height() * width).toInt(), (rectF.width() * height).toInt(),
            )

            else -> OpenCVRect(
                (rectF.left * width).toInt(), (rectF.top * height).toInt(),
                (rectF.width() * width).toInt(), (rectF.height() * height).toInt(),
            )
        }
    }

    // Maps a sensor pixel rectangle back into normalized display coordinates
    private fun capture(rect: OpenCVRect, size: Size, rotation: Int): ArrayList<Double> {
        // Returns left, top, width, height in that order; Size holds doubles, so each division is
        // in floating point.
        return when (rotation) {
            // Inverse of the 90-degree case in convert: rect 128, 240, 256, 192 in a 640x480 size
            // gives left (480−240−192)/480 = 0.1, top 128/640 = 0.2, width 0.4 and height 0.4.
            90 -> arrayListOf(
                ((size.height - rect.y - rect.height) / size.height),
                ((rect.x) / size.width),
                (rect.height / size.height),
                (rect.width / size.width)
            )

            // A half turn mirrors both axes, so the far edges become the near ones while width and
            // height keep their axes.
            180 -> arrayListOf(
                ((size.width - rect.x - rect.width) / size.width),
                ((size.height - rect.y - rect.height) / size.height),
                (rect.width / size.width),
                (rect.height / size.height)
            )

            // Counterpart of 90 degrees: sensor y becomes display left and the mirrored sensor x
            // becomes display top.
            270 -> arrayListOf(
                (rect.y / size.height),
                ((size.width - rect.x - rect.width) / size.width),
                (rect.height / size.height),
                (rect.width / size.width)
            )

            else -> {
                arrayListOf(
                    (rect.x / size.width),
                    (rect.y / size.height),
                    (rect.width / size.width),
                    (rect.height / size.height)
                )
            }
        }
    }
}
