package com.dorsator.fispy.helpers;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dorsator.fispy.FiSpy;

import org.joda.time.DateTime;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * Small helpers shared by the services, the database and the screens.
 */
public class CommonTools {

    /** A new id that groups the detail rows of one event. */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    public static void createParentDirectories(File file) {
        file.getParentFile().mkdirs();
    }

    /** True while the battery charges or is full on a charger. */
    public static boolean isBatteryCharging() {
        Intent battery = FiSpy.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** 00:00:00.000 of the day, in the local time zone. */
    public static Date getStartOfDay(DateTime day) {
        return day.withTimeAtStartOfDay().toDate();
    }

    /** 23:59:59.999 of the day, in the local time zone. */
    public static Date getEndOfDay(DateTime day) {
        return day.withTimeAtStartOfDay().plusDays(1).minusMillis(1).toDate();
    }
}
