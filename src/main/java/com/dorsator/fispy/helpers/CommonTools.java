package com.dorsator.fispy.helpers;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.NetworkRecord;
import com.google.firebase.auth.FirebaseUser;

import org.joda.time.DateTime;

import java.io.File;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Small helpers shared by the services, the database and the screens.
 */
public class CommonTools {

    private static CommonTools instance;

    private final Random random = new Random();

    public static synchronized CommonTools getInstance() {
        if (instance == null) {
            instance = new CommonTools();
        }
        return instance;
    }

    public boolean getRandomBoolean() {
        return random.nextBoolean();
    }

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

    public static Date getStartOfDay(Date day) {
        return getStartOfDay(new DateTime(day));
    }

    public static Date getEndOfDay(Date day) {
        return getEndOfDay(new DateTime(day));
    }

    /** The view drawn on its background, white if it has none. */
    public static Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getBackground() != null) {
            view.getBackground().draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** The device and app details that a support e-mail starts with. */
    public static String getEmailSupportString(boolean includeUserId) {
        FiSpy app = FiSpy.getInstance();
        String version;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        String text = "\n\n----\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\n" + app.getAppName() + ": " + version;
        FirebaseUser user = app.getFirebaseHelper().getFirebaseUser();
        if (includeUserId && user != null) {
            text += "\nUser: " + user.getUid();
        }
        return text;
    }

    /** Whether to offer the Fi referral: on a US SIM (MCC 310-316) that is not Fi's own. */
    public static boolean showFiReferral(NetworkRecord networkRecord) {
        if (networkRecord == null || networkRecord.getSimOperator() == null) {
            return false;
        }
        String sim = networkRecord.getSimOperator();
        return sim.length() >= 3 && sim.compareTo("310") >= 0 && sim.compareTo("317") < 0
                && !"Fi".equalsIgnoreCase(networkRecord.getSimName());
    }
}
