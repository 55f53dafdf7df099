/*
 * Checks the simple method-channel calls: the application class, the platform version string,
 * service initialization, the not-implemented reply, and getUsageData, which turns true once the
 * usage stats manager returns an entry.
 */
package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.os.Build;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The small calls on the method channel. */
public class MainActivityTest extends AppTest {

    @Test
    public void startsAsTheAppAndAnswersTheSmallCalls() {
        startMainActivity();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FiSpy);

        // The reply is "Android " followed by the OS release string.
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value());
        assertEquals(true, call("ConnectionInfoPlugin.initializeService", null).value());
        assertTrue(call("noSuchMethod", null).notImplemented);
    }

    @Test
    public void getUsageDataTellsWhetherUsageStatsCanBeRead() {
        startMainActivity();
        assertEquals(false, call("getUsageData", null).value());

        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        // One entry covering the last second, with 500 ms in the foreground, is added under
        // INTERVAL_BEST and is enough to change the reply to true.
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example")
                .setFirstTimeStamp(System.currentTimeMillis() - 1000).setLastTimeStamp(System.currentTimeMillis())
                .setTotalTimeInForeground(500).build();
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
        assertEquals(true, call("getUsageData", null).value());
    }
}
