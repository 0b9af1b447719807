// Stand-in for the Flutter engine's BinaryMessenger (the engine is the host and is not served).
// It does the engine's part with no codec: a call from the Dart side goes to its channel's
// handler and its answer comes back as a Reply; what the platform pushes with invokeMethod, and
// what an event channel's sink receives, is kept channel by channel.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> pushes = new HashMap<>();
    private final Map<String, List<Object>> events = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    synchronized void pushFromPlatform(String channel, MethodCall call) {
        pushes.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    /** A call from the Dart side; the Reply holds the handler's answer once it gives one. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), e.toString());
        }
        return reply;
    }

    /** The Dart side listens on an event channel: its handler's sink is kept here. */
    public void listen(String channel, Object arguments) {
        List<Object> received = events.computeIfAbsent(channel, k -> new ArrayList<>());
        streamHandlers.get(channel).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                synchronized (BinaryMessenger.this) {
                    received.add(event);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                success("error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    /** What the platform pushed on a channel with invokeMethod, in order. */
    public synchronized List<MethodCall> pushes(String channel) {
        return new ArrayList<>(pushes.getOrDefault(channel, new ArrayList<>()));
    }

    /** What an event channel's sink received, in order. */
    public synchronized List<Object> events(String channel) {
        return new ArrayList<>(events.getOrDefault(channel, new ArrayList<>()));
    }

    /** One answer to one call, as the engine takes it: a second answer is refused. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        @Override
        public synchronized void success(Object result) {
            submit();
            value = result;
        }

        @Override
        public synchronized void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public synchronized void notImplemented() {
            submit();
            notImplemented = true;
        }

        private void submit() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        @Override
        public String toString() {
            if (!answered) {
                return "(no answer yet)";
            }
            if (notImplemented) {
                return "notImplemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
        }
    }
}
