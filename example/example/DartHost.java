// The Flutter engine's and Dart's part of the start: a BinaryMessenger that keeps each channel's
// handler, sends method calls to it as Dart would, and records (and prints) every call that a
// plugin makes back to Dart. Used by the examples and by the tests.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartHost implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Every call a plugin made to Dart, in order. */
    public final List<MethodCall> toDart = new CopyOnWriteArrayList<>();
    private int seen;
    public boolean print = true;

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        toDart.add(call);
        if (print) {
            System.out.println("  <- " + channel + " " + call.method + " " + call.arguments);
        }
    }

    /** v2 start: attaches the plugin to this engine and, if it wants one, to the activity. */
    public <T extends FlutterPlugin> T attach(T plugin, Activity activity) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
        }
        return plugin;
    }

    /** v1 start: the registrar that registerWith gets. */
    public PluginRegistry.Registrar registrar(Activity activity) {
        DartHost host = this;
        return new PluginRegistry.Registrar() {
            public BinaryMessenger messenger() { return host; }
            public Context context() { return activity.getApplicationContext(); }
            public Context activeContext() { return activity; }
            public Activity activity() { return activity; }
            public String lookupKeyForAsset(String asset) { return "flutter_assets/" + asset; }
        };
    }

    /** Sends a call as Dart would, runs what it posted to the main thread, and returns the reply. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        if (print) {
            System.out.println("-> " + channel + " " + method + " " + arguments);
        }
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        shadowOf(Looper.getMainLooper()).idle();
        if (print) {
            System.out.println("   => " + reply);
        }
        return reply;
    }

    /**
     * Waits up to timeoutMs, running the main looper, for the next call to Dart named method that
     * has not been taken yet; null if none came.
     */
    public MethodCall await(String method, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = seen; i < toDart.size(); i++) {
                if (toDart.get(i).method.equals(method)) {
                    seen = i + 1;
                    return toDart.get(i);
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /** Map arguments from key/value pairs, as Dart's codec hands them over. */
    public static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The reply to one call: a value, an error or not implemented. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        public void success(Object result) {
            answered = true;
            value = result;
        }

        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
        }

        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!answered) return "(no reply)";
            if (notImplemented) return "not implemented";
            if (errorCode != null) return "error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")";
            return "success(" + value + ")";
        }
    }
}
