package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void startsAsTheAppAndAnswersGetPlatformVersion() {
        startMainActivity();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FiSpy);

        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value());
    }
}
