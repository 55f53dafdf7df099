/*
 * Drives the app's Flutter method channel and event channel from the JVM under Robolectric, the
 * way the Dart code would, and prints each reply instead of asserting it. It writes a history
 * timeout into the Flutter preferences, seeds the shadowed phone and Wi-Fi through Device, builds
 * MainActivity, and then sends encoded method calls on the engine's binary messenger. Answers that
 * depend on signal changes are only read after signal reports and an idle of the main looper.
 * Plain calls made through call are printed straight after send, so a reply that arrives later
 * shows as "(no reply yet)".
 */
package com.dorsator.fispy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app under Robolectric, with this class playing the Dart side: on device data
 * set through the shadows (Device), it calls each channel method, listens on the stream, and
 * prints what comes back (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    /**
     * Method channel for the one-off calls; STREAM is the event channel that takes listen and
     * cancel.
     */
    private static final String METHODS = "dorsator.com/connection_info";
    private static final String STREAM = "dorsator.com/connection_info_stream";

    @Test
    public void run() {
        // The "flutter." key prefix in the FlutterSharedPreferences file is the form the Flutter
        // shared_preferences plugin reads, and the value is stored as a long; commit writes it
        // synchronously, before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putLong("flutter.historyTimeout", 1).commit();
        // Seeded before the activity is built, so the shadows already hold both SIMs, the cells
        // and Wi-Fi when the activity's setup runs.
        Device device = Device.allPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

        // Each method is sent with null arguments; noSuchMethod is in the list to show the
        // not-implemented reply.
        for (String method : Arrays.asList("getPlatformVersion", "ConnectionInfoPlugin.initializeService",
                "ConnectionInfoPlugin.enableOnBoot", "ConnectionInfoPlugin.checkOnBoot", "getUsageData",
                "ConnectionInfoPlugin.startNotification", "ConnectionInfoPlugin.stopNotification", "noSuchMethod")) {
            call(messenger, method, null);
        }

        ChannelReply reading = new ChannelReply();
        // The reply is read only after two signal reports and a looper idle; reading it straight
        // after send can print "(no reply yet)".
        messenger.send(METHODS, new MethodCall("getConnectionData", null), reading);
        device.reportSignal(-90);
        device.reportSignal(-89);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getConnectionData -> " + describe(reading));

        ChannelReply events = new ChannelReply();
        // The listen argument is a JSON string with logging turned off.
        messenger.send(STREAM, new MethodCall("listen", "{\"logging\": false}"), events);
        shadowOf(Looper.getMainLooper()).idle();
        // Reports RSRP from -95 upward one dBm at a time until two events have arrived or -61 has
        // been reported, so at most 35 reports; each step sleeps 200 ms of real time and then
        // idles the looper to deliver what was posted.
        for (int rsrp = -95; events.values.size() < 2 && rsrp < -60; rsrp++) {
            device.reportSignal(rsrp);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Object event : events.values) {
            System.out.println("stream event -> " + event);
        }
        // Sent with a null reply callback, so the answer to cancel is ignored.
        messenger.send(STREAM, new MethodCall("cancel", null), null);

        for (String method : Arrays.asList("getAllHistoryCount", "getFullHistoryCount", "getDiffHistoryCount")) {
            call(messenger, method, null);
        }
        // The paging JSON is the single element of the argument list; pageKey 0 with pageSize 10
        // asks for the first page.
        call(messenger, "getFullHistoryEntries", new ArrayList<>(List.of("{\"pageKey\": 0, \"pageSize\": 10}")));
        call(messenger, "clearHistory", null);
    }

    /**
     * Prints the reply as it stands right after send, without idling the looper.
     */
    private static void call(BinaryMessenger messenger, String method, ArrayList<String> arguments) {
        ChannelReply reply = new ChannelReply();
        messenger.send(METHODS, new MethodCall(method, arguments), reply);
        System.out.println(method + " -> " + describe(reply));
    }

    /**
     * Checks not-implemented first, then an error code, then the first value; an empty value list
     * prints "(no reply yet)".
     */
    private static String describe(ChannelReply reply) {
        if (reply.notImplemented) return "not implemented";
        if (reply.errorCode != null) return "error " + reply.errorCode;
        return reply.values.isEmpty() ? "(no reply yet)" : String.valueOf(reply.values.get(0));
    }
}
