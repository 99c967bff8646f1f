/*
 * Connects a Flutter method channel to a camera and tracker Worker on Android. Dart's calls are
 * dispatched in onMethodCall. "prepare" must succeed first: it gets the shared
 * ProcessCameraProvider (asynchronously the first time) and builds the Worker, and until then the
 * other commands answer false or null. The activity lifecycle is registered on
 * LifecycleController, whose own lifecycle the plugin observes so that ON_STOP can be reported to
 * Dart. A nested display listener pushes rotation changes over the same channel, and attaching to
 * the engine also configures CameraX logging and loads OpenCV.
 */
package com.example.vision

import android.content.Context
import android.graphics.RectF
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import java.util.concurrent.Executor
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader

class VisionPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware, LifecycleEventObserver {
    companion object {
        private const val TAG = "VisionPlugin"
    }

    /**
     * Watches the rotation of the activity's display and sends each change to Dart as a
     * "deviceOrientationStream" call. release must be called to unregister the listener.
     */
    class DisplayOrientationListener(context: Context, val channel: MethodChannel) :
        DisplayManager.DisplayListener {
        private val displayManager: DisplayManager
        /**
         * Computed on every read from the last rotation seen, so it moves only when
         * onDisplayChanged records a new value.
         */
        val orientation: Int
            get() = surfaceRotationToDeviceOrientation(rotation)
        private var rotation = 0
        private var display: Display? = null

        init {
            // On API 30 and later the context's own display is used. Older versions, or a null
            // result, fall back to the window manager's default display.
            var myDisplay =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) context.display else null
            if (myDisplay == null) @Suppress("DEPRECATION") run {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                myDisplay = wm.defaultDisplay
            }
            displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // The listener is registered only when a display was found, and release checks the
            // same null. The main-looper Handler makes the callbacks arrive on the main thread.
            if (myDisplay != null) {
                rotation = myDisplay.rotation
                displayManager.registerDisplayListener(this, Handler(context.mainLooper))
            }
            display = myDisplay
        }

        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // Only the tracked display is considered, and an event is sent only when the rotation
            // really differs, so repeated callbacks with the same rotation send nothing.
            if (display != null && displayId == display!!.displayId) {
                val newRotation = display!!.rotation
                if (newRotation != rotation) {
                    rotation = newRotation
                    channel.invokeMethod(
                        "deviceOrientationStream",
                        surfaceRotationToDeviceOrientation(rotation)
                    )
                }
            }
        }

        fun release() {
            if (display == null) return
            displayManager.unregisterDisplayListener(this)
        }

        /**
         * Maps Surface constants to the integers sent to Dart: ROTATION_90 gives 3, ROTATION_180
         * gives 2, ROTATION_270 gives 1, and ROTATION_0 or any other value gives 0.
         */
        private fun surfaceRotationToDeviceOrientation(rotation: Int): Int {
            return when (rotation) {
                Surface.ROTATION_90 -> 3
                Surface.ROTATION_180 -> 2
                Surface.ROTATION_270 -> 1
                else -> 0
            }
        }
    }

    /**
     * Null until "prepare" creates it and again after "dispose"; most commands check it first.
     */
    private var worker: Worker? = null
    private lateinit var channel: MethodChannel
    private lateinit var applicationContext: Context
    private var lifecycle: Lifecycle? = null
    private lateinit var textureRegistry: TextureRegistry
    /**
     * Passed to the Worker. The activity lifecycle is registered on it in onAttachedToActivity,
     * and the plugin observes its lifecycle in onStateChanged.
     */
    private val lifecycleOwner = LifecycleController()
    private var orientation: DisplayOrientationListener? = null
    /**
     * Lazy because applicationContext is set only in onAttachedToEngine, so it must not be read
     * before that.
     */
    private val mainExecutor: Executor by lazy {
        ContextCompat.getMainExecutor(applicationContext)
    }
    /**
     * Cached once the first getInstance future completes, so later "prepare" calls build a Worker
     * synchronously.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = flutterPluginBinding.applicationContext
        textureRegistry = flutterPluginBinding.textureRegistry
        channel =
            MethodChannel(
                flutterPluginBinding.binaryMessenger,
                "com.master.vision"
            )
        channel.setMethodCallHandler(this)
        lifecycleOwner.lifecycle.addObserver(this)
        // configureInstance throws if CameraX was already configured in this process. runCatching
        // ignores that failure and keeps the existing configuration.
        runCatching {
            val builder = CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            builder.setMinimumLoggingLevel(Log.ERROR)
            ProcessCameraProvider.configureInstance(builder.build())
        }
        val loaderCallback = object : BaseLoaderCallback(applicationContext) {
            override fun onManagerConnected(status: Int) {
                if (status == LoaderCallbackInterface.SUCCESS) {
                    Log.i(TAG, "OpenCV loaded successfully")
                } else {
                    super.onManagerConnected(status)
                }
            }
        }
        // initDebug tries the statically bundled native library. The asynchronous manager-based
        // load starts only when that fails, and both paths end in onManagerConnected.
        if (!OpenCVLoader.initDebug()) { // 3.0.0
            OpenCVLoader.initAsync("3.0.0", applicationContext, loaderCallback)
        } else {
            //OpenCV库已静态加载，直接以LoaderCallbackInterface.SUCCESS触发onManagerConnected()。
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        }

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        lifecycleOwner.lifecycle.removeObserver(this)
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Releases any earlier listener before replacing it, so a repeated attach does not leave a
        // stale one registered.
        orientation?.release()
        orientation = DisplayOrientationListener(binding.activity, channel)
        val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        // The observer is added only when the lifecycle differs from the stored one, which avoids
        // a duplicate registration. The orientation listener is still rebuilt on every attach.
        if (this.lifecycle == lifecycle) return
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleOwner)
    }


    override fun onDetachedFromActivity() {
        lifecycle?.removeObserver(lifecycleOwner)
        lifecycle = null
        orientation?.release()
        orientation = null
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}


    private fun generateWorker(
        cameraProvider: ProcessCameraProvider,
        result: MethodChannel.Result
    ) {
        // Any Throwable from constructing the Worker or binding it is returned to Dart as a
        // "Prepare err!" error. On success, Dart receives whatever bindingContextToCamera returns.
        try {
            worker = Worker(
                applicationContext,
                textureRegistry,
                lifecycleOwner,
                channel,
                cameraProvider
            )
            result.success(worker!!.bindingContextToCamera())
        } catch (e: Throwable) {
            result.error("Prepare err!", e.message, e.localizedMessage)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // 检测跟踪器是否是启动状态
            "getTracking" -> {
                // Reports tracking state only while the camera runs and answers false otherwise.
                result.success(
                    if (worker?.isCameraRunning() == true) worker!!.isTracking
                        .get() else false
                )
            }
            // 启动跟踪器，只有当摄像机已经启动时才能够启动跟踪器，否则都为不可执行状态
            "startTracker" -> {
                if (worker == null || !worker!!.isCameraRunning()) {
                    result.success(false)
                    return
                }
                // Expects [left, top, width, height] in any numeric type. For example, [10, 20,
                // 100, 50] becomes RectF(10, 20, 110, 70). A null argument or a non-numeric entry
                // returns an error instead.
                val list = call.arguments as? List<*>
                val left = (list?.get(0) as? Number)?.toFloat()
                val top = (list?.get(1) as? Number)?.toFloat()
                val width = (list?.get(2) as? Number)?.toFloat()
                val height = (list?.get(3) as? Number)?.toFloat()
                if (left == null || top == null || width == null || height == null) {
                    result.error("rect($list) is err!", null, null)
                    return
                }
                worker?.startTracker(RectF(left, top, left + width, top + height))
                result.success(true)
                return
            }
            // 检测摄像机是否运行
            "getRunning" -> {
                // Null when no Worker exists.
                result.success(worker?.isCameraRunning())
            }
            // 停止跟踪器
            "stopTracker" -> {
                if (worker == null || !worker!!.isCameraRunning()) {
                    result.success(false)
                    return
                }
                worker?.stopTracker()
                result.success(true)
            }
            // 准备摄像机
            "prepare" -> {
                // An existing Worker with a non-null angle answers at once. If the angle is null,
                // control falls through and a new Worker is built.
                worker?.getAngle()?.apply {
                    result.success(this)
                    return
                }
                cameraProvider?.apply{
                    generateWorker(this, result)
                    return
                }

                // On the first call the provider arrives asynchronously. The listener runs on the
                // main executor, caches the provider and creates the Worker, so the reply comes
                // later from the main thread.
                val listenableFuture = ProcessCameraProvider.getInstance(applicationContext)
                listenableFuture.addListener({
                    cameraProvider = listenableFuture.get()
                    generateWorker(cameraProvider!!, result)
                }, mainExecutor)
            }
            // 关闭摄像机
            "closeCamera" -> {
                if (worker == null) {
                    result.success(false)
                    return
                }
                // Tracking stops right away, while closing lifecycleOwner is posted to the main
                // thread, and the reply is sent only after that runs.
                worker?.stopTracker()
                mainExecutor.execute {
                    lifecycleOwner.close()
                    result.success(true)
                }
            }
            // 开启摄像机
            "openCamera" -> {
                if (worker == null) {
                    result.success(false)
                    return
                }
                // Like closeCamera, opening runs on the main thread and the reply follows it.
                mainExecutor.execute {
                    lifecycleOwner.open()
                    result.success(true)
                }
            }
            // 框架纹理id
            "getPreviewTextureId" -> result.success(worker?.textureEntry?.id())

            // 形状
            "getAspectRatio" -> {
                val size = worker?.resolution
                // Divides the first dimension by the second as a double; for example, (1280, 720)
                // gives about 1.78. The result is null before "prepare".
                result.success(size?.let { it.first / it.second.toDouble() })
            }
            // 方向
            "getDeviceOrientation" -> {
                // 0 when no activity is attached.
                result.success(orientation?.orientation ?: 0)
            }
            // 关闭
            "dispose" -> {
                // After dispose, the next "prepare" builds a fresh Worker from the cached
                // cameraProvider.
                worker?.dispose()
                worker = null
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Only ON_STOP acts: it tells Dart through "runningSteam" that the camera is no longer running
     * and stops tracking. All other events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                channel.invokeMethod("runningSteam", false)
                worker?.stopTracker()
            }
            else -> {}
        }
    }
}
