package com.dorsator.fispy.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dorsator.fispy.helpers.DorsatorLog;

import java.io.IOException;

/**
 * Runs a carrier dialer code such as *#*#34866#*#*: it calls the code as root where the device
 * allows it, and otherwise opens the dialer with the code filled in.
 */
public class SuService extends Service {

    private static final String TAG = "SuService";

    public static void launchService(Context context, String code) {
        context.startService(new Intent(context, SuService.class).putExtra("code", code));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String code = intent == null ? null : intent.getStringExtra("code");
        if (code == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            // "#" is encoded, or the URI would end at the first one
            String number = Uri.encode(code);
            if (!callAsRoot(number)) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    private static boolean callAsRoot(String number) {
        try {
            Process su = new ProcessBuilder("su", "-c", "am start -a android.intent.action.CALL -d tel:" + number).start();
            return su.waitFor() == 0;
        } catch (IOException e) {
            DorsatorLog.d(TAG, "no root: " + e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
