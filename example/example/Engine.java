package example;

import android.app.Activity;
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
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.view.TextureRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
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

    public Engine() {
        messenger.setDartListener((channel, method, arguments) ->
                emit("event " + channel + " " + method + " " + Json.write(arguments)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = activity.getApplication();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        attach();
    }

    /** The plugins that the build holds, attached in the order Flutter's registrant gives. */
    private void attach() {
        attach(new VisionPlugin());
        onHostLine("frame", words -> {
            int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
            for (int i = 0; i < count; i++) frame(Frames.luma(words[1]));
        });
    }

    /** The camera sees one frame; it waits until the analyzer has taken it. */
    public void frame(Frames.Luma image) {
        long end = System.currentTimeMillis() + 2000;
        while (!ProcessCameraProvider.sendFrame(image.width, image.height, image.bytes)
                && System.currentTimeMillis() < end) {
            waitFor(5);
        }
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

    /** Runs the loopers for ms milliseconds, while the background threads run in real time. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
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
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
            plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger, this::createTexture));
        }
        plugins.clear();
    }
}
