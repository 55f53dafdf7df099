package com.dorsator.fispy;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app under Robolectric, with this class playing the Dart side: it calls the
 * method channel and prints what comes back (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    private static final String METHODS = "dorsator.com/connection_info";

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

        for (String method : new String[] {"getPlatformVersion", "ConnectionInfoPlugin.initializeService",
                "ConnectionInfoPlugin.checkOnBoot", "getAllHistoryCount", "noSuchMethod"}) {
            ChannelReply reply = new ChannelReply();
            messenger.send(METHODS, new MethodCall(method, null), reply);
            System.out.println(method + " -> " + describe(reply));
        }
    }

    private static String describe(ChannelReply reply) {
        if (reply.notImplemented) return "not implemented";
        if (reply.errorCode != null) return "error " + reply.errorCode;
        return String.valueOf(reply.values);
    }
}
