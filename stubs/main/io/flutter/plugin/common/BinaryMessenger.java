// Stand-in for the Flutter engine's messenger (io.flutter is on no registry here). It does the
// engine's routing: a call sent on a channel reaches the handler set for that name, its reply comes
// back to the caller, and invokeMethod from a plugin reaches the Dart side's listener. As the
// engine does, it takes replies and invokeMethod on the platform (main) thread only.
package io.flutter.plugin.common;

import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    /** The Dart side: what a plugin pushes with invokeMethod. */
    public interface DartListener {
        void onInvoke(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener listener;

    public void setDartListener(DartListener listener) {
        this.listener = listener;
    }

    synchronized void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** A call from the Dart side; with no handler on the channel it answers not implemented. */
    public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        StandardMessageCodec.INSTANCE.check(arguments);
        try {
            handler.onMethodCall(new MethodCall(method, arguments), new CheckedResult(reply));
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    static void onMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new RuntimeException(
                "Methods marked with @UiThread must be executed on the main thread. Current thread: "
                        + Thread.currentThread().getName());
    }

    void invoke(String channel, String method, Object arguments) {
        onMainThread();
        StandardMessageCodec.INSTANCE.check(arguments);
        DartListener l = listener;
        if (l != null) l.onInvoke(channel, method, arguments);
    }

    /** Replies pass the codec as they would on their way to Dart. */
    private static final class CheckedResult implements MethodChannel.Result {
        private final MethodChannel.Result reply;

        CheckedResult(MethodChannel.Result reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            onMainThread();
            StandardMessageCodec.INSTANCE.check(result);
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            onMainThread();
            StandardMessageCodec.INSTANCE.check(errorDetails);
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            onMainThread();
            reply.notImplemented();
        }
    }
}
