// Stand-in for Flutter's embedding (not served by any registry): an in-process messenger that
// keeps one handler per channel name and delivers each message to it on the calling thread.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall message, Object reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        handler.onMessage(message, reply);
    }
}
