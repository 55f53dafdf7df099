package com.dorsator.fispy;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side of a channel: keeps every reply, event and error that comes back.
 */
public class ChannelReply implements MethodChannel.Result, EventChannel.EventSink {
    public final List<Object> values = new ArrayList<>();
    public String errorCode;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        values.add(result);
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }

    /** The only reply, failing when there is none or more than one. */
    public Object value() {
        if (values.size() != 1) {
            throw new AssertionError("Expected one reply, got " + values + (errorCode != null ? " error " + errorCode : ""));
        }
        return values.get(0);
    }
}
