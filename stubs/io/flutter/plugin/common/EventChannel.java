// Stand-in for Flutter's embedding (not served by any registry): a "listen" message hands the
// caller's EventSink to the stream handler, a "cancel" message ends the stream.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, reply) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, (EventSink) reply);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            }
        });
    }
}
