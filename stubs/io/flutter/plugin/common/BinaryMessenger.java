// Stand-in for Flutter's embedding (not served by any registry): messages are MethodCall objects
// and the reply target is the caller's MethodChannel.Result or EventChannel.EventSink, since no
// codec is needed between two sides in one process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(MethodCall message, Object reply);
    }

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    void send(String channel, MethodCall message, Object reply);
}
