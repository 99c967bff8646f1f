package example;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.jalrilio.blelib.LibBluePlugin;
import com.jalrilio.moza.MozaPlugin;
import com.jalrilio.moza.qrscan.CameraViewFlutterPlugin;
import com.jalrilio.moza.qrscan.camera.CameraManager;
import gimbal.Gimbal;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import com.example.vision.VisionPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.view.TextureRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Flutter engine's and the Dart side's part under Robolectric: it attaches each plugin as
 * Flutter would, sends calls on channels and records every reply and every event pushed to Dart.
 */
public class Engine implements LifecycleOwner {

    /** One line of what came back to the Dart side. */
    public final List<String> out = new ArrayList<>();
    public Consumer<String> printer = line -> { };
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final Activity activity;
    public final Application application;
    public final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final AtomicLong textureIds = new AtomicLong();
    private final Map<String, Consumer<String[]>> hostLines = new HashMap<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    public final Map<String, Gimbal> gimbals = new HashMap<>();
    public final Map<Integer, PlatformView> views = new HashMap<>();
    /** The adapter's state that the phone last broadcast to the app. */
    private int adapterState;

    public Engine() {
        messenger.setDartListener((channel, method, arguments) ->
                emit("event " + channel + " " + method + " " + Json.write(arguments)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = activity.getApplication();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        phone();
        attach();
    }

    /**
     * A phone ready for the jobs: Bluetooth on, location on, motion sensors, and the permissions
     * that a user would allow.
     */
    private void phone() {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        adapterState = BluetoothAdapter.getDefaultAdapter().getState();
        ((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabledForUser(true, Process.myUserHandle());
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** The plugins that the build holds, attached in the order Flutter's registrant gives. */
    private void attach() {
        attach(new VisionPlugin());
        attach(new MozaPlugin());
        attach(new LibBluePlugin());
        CameraViewFlutterPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return (type, factory) -> viewFactories.put(type, factory) == null;
            }
        });
        onHostLine("gimbal", words -> {
            int at = 3;
            boolean serviceV3 = false;
            if (words.length > at && words[at].matches("ffe[02]")) serviceV3 = words[at++].equals("ffe2");
            gimbal(words[1], words[2], serviceV3, words.length > at ? words[at] : null, words.length > at + 1 ? words[at + 1] : "NORMAL");
        });
        onHostLine("notify", words -> gimbals.get(words[1]).notify(Json.hex(words[2])));
        onHostLine("drop", words -> gimbals.get(words[1]).dropConnection());
        onHostLine("sensor", words -> sensor(words[1].equals("magnetic") ? Sensor.TYPE_MAGNETIC_FIELD : Sensor.TYPE_ACCELEROMETER,
                Float.parseFloat(words[2]), Float.parseFloat(words[3]), Float.parseFloat(words[4])));
        onHostLine("bluetooth", words -> {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(words[1].equals("on"));
            waitFor(10);
        });
        onHostLine("rotate", words -> {
            shadowOf(activity.getDisplay()).setRotation(Integer.parseInt(words[1]) / 90);
            shadowOf(Looper.getMainLooper()).idle();
        });
        onHostLine("view", words -> createView(words[1], Integer.parseInt(words[2])));
        onHostLine("qr", words -> qrFrame(Frames.luma(words[1])));
        onHostLine("frame", words -> {
            int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
            for (int i = 0; i < count; i++) frame(Frames.luma(words[1]));
        });
    }

    /**
     * Switches a gimbal stand-in on: it advertises, and prints what the app writes to it. With a
     * product (and program) it also speaks the protocol its name selects.
     */
    public Gimbal gimbal(String name, String address, boolean serviceV3, String product, String program) {
        Gimbal gimbal = new Gimbal(name, address, serviceV3, product, program);
        gimbal.setOnWrite(bytes -> emit("gimbal " + address + " got " + Json.write(bytes)));
        gimbals.put(address, gimbal);
        gimbal.advertise();
        return gimbal;
    }

    /** The phone's sensor of this type reports these values. */
    public void sensor(int type, float x, float y, float z) {
        SensorManager manager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    /** Flutter builds a platform view of this type and its surface is created. */
    public PlatformView createView(String type, int id) {
        PlatformView view = viewFactories.get(type).create(activity, id, null);
        if (view.getView() instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getView()).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        }
        views.put(id, view);
        return view;
    }

    /**
     * The QR scanner's camera shows this image in its next preview frame (NV21 at the preview
     * size) and waits until the scanner has reported a code or asked for the next frame; with no
     * frame asked for within half a second, nobody sees it.
     */
    public void qrFrame(Frames.Luma image) {
        Camera camera = CameraManager.get() == null ? null : CameraManager.get().getCamera();
        if (camera != null) waitUntil(500, () -> asksForFrame(camera));
        if (camera != null && asksForFrame(camera)) {
            LongSupplier results = () -> out.stream().filter(line -> line.contains("QR_code/result")).count();
            long before = results.getAsLong();
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(Frames.nv21(image, size.width, size.height));
            camera.setOneShotPreviewCallback(null); // a one-shot callback hears one frame only
            waitUntil(5000, () -> asksForFrame(camera) || results.getAsLong() > before);
        } else {
            waitFor(50);
        }
    }

    private static boolean asksForFrame(Camera camera) {
        return ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null;
    }

    /** The camera sees one frame; it waits until the analyzer has taken it. */
    public void frame(Frames.Luma image) {
        waitUntil(2000, () -> ProcessCameraProvider.sendFrame(image.width, image.height, image.bytes));
        waitFor(5);
    }

    private void attach(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger, this::createTexture));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public Object getLifecycle() {
                    return lifecycle;
                }

                @Override
                public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                    permissionListeners.add(listener);
                }
            });
        }
    }

    private TextureRegistry.SurfaceTextureEntry createTexture() {
        long id = textureIds.getAndIncrement();
        SurfaceTexture texture = new SurfaceTexture((int) id);
        return new TextureRegistry.SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** A host line: something of the world outside the app (a device, a camera frame, a sensor). */
    public void onHostLine(String keyword, Consumer<String[]> handler) {
        hostLines.put(keyword, handler);
    }

    private synchronized void emit(String line) {
        out.add(line);
        printer.accept(line);
    }

    /** Sends a call from the Dart side; its reply is recorded when it comes. */
    public void call(String channel, String method, Object arguments) {
        String head = channel + " " + method + " -> ";
        messenger.send(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                emit("reply " + head + Json.write(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                emit("error " + head + errorCode + " | " + errorMessage + " | " + Json.write(errorDetails));
            }

            @Override
            public void notImplemented() {
                emit("reply " + head + "notImplemented");
            }
        });
    }

    /**
     * As Android does, the phone broadcasts ACTION_STATE_CHANGED with the previous and the new
     * state when the adapter's state has changed (Robolectric's adapter changes it silently).
     */
    private void broadcastAdapterState() {
        int state = BluetoothAdapter.getDefaultAdapter().getState();
        if (state == adapterState) return;
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, adapterState)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        adapterState = state;
    }

    /**
     * Runs the loopers for ms milliseconds, while the background threads run in real time; the
     * phone tells the app of each change of the Bluetooth adapter's state meanwhile.
     */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            broadcastAdapterState();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the loopers until check holds, ms milliseconds at most. */
    public void waitUntil(long ms, BooleanSupplier check) {
        long end = System.currentTimeMillis() + ms;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) waitFor(10);
    }

    /** One line of a calls file: `wait <ms>`, a host line, or `<channel> <method> [JSON arguments]`. */
    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+");
        if (words[0].equals("wait")) {
            waitFor(Long.parseLong(words[1]));
        } else if (hostLines.containsKey(words[0])) {
            hostLines.get(words[0]).accept(words);
        } else {
            String[] parts = line.split("\\s+", 3);
            call(parts[0], parts[1], parts.length > 2 ? Json.read(parts[2]) : null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void detach() {
        for (PlatformView view : views.values()) view.dispose();
        views.clear();
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
            plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger, this::createTexture));
        }
        plugins.clear();
        // The plugins' background threads finish what the detach started (cancelled coroutines
        // resume on them) before the host goes away.
        waitFor(200);
    }
}
