// Stand-in for the Flutter engine's messenger: the engine is the plug-in's host and no registry
// serves it. It keeps one handler per channel name and hands each call the host sends to it,
// without the engine's byte encoding. As on a device, it takes replies on the main thread only.
package io.flutter.plugin.common;

import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final ConcurrentHashMap<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Returns false when no handler is set on the channel, so no reply will come. */
    public boolean send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        // Runs the handler at once on the sender's thread. The wrapper forwards every reply,
        // whereas Flutter's reply throws once one has already been submitted.
        handler.onMethodCall(call, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                onMainThread();
                result.success(value);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                onMainThread();
                result.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                onMainThread();
                result.notImplemented();
            }
        });
        return true;
    }

    private static void onMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("a reply must be sent on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}
