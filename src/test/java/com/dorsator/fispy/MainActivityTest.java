package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void startsAsTheAppAndAnswersGetPlatformVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FiSpy);

        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        ChannelReply reply = new ChannelReply();
        messenger.send("dorsator.com/connection_info", new MethodCall("getPlatformVersion", null), reply);

        assertEquals("Android " + Build.VERSION.RELEASE, reply.value());
    }
}
