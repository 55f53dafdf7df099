/*
 * For each start request, fetches one image on its own thread, decodes it and posts it sticky on
 * the default EventBus. It then stops for that request.
 */
package com.dorsator.fispy.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.dorsator.fispy.events.BitmapDownloadCompleteEvent;
import com.dorsator.fispy.helpers.DorsatorLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import de.greenrobot.event.EventBus;

/**
 * Downloads the icon at the extra "file_url" and posts it, sticky, under the extra "file_name".
 */
public class DownloadBitmapService extends Service {

    private static final String TAG = "DownloadBitmapService";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so the network read runs on a new thread, one
        // per start request.
        new Thread(() -> {
            String fileName = intent.getStringExtra("file_name");
            try (InputStream in = new URL(intent.getStringExtra("file_url")).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and then nothing is posted.
                if (bitmap != null) {
                    EventBus.getDefault().postSticky(new BitmapDownloadCompleteEvent(fileName, bitmap));
                }
            } catch (IOException e) {
                DorsatorLog.e(TAG, "download of " + fileName + " failed", e);
            }
            // stopSelf(startId) stops the service only if this is the latest start request, so
            // downloads still running for later requests are not cut off.
            stopSelf(startId);
        }).start();
        // A service that is killed is not restarted, so any downloads still pending are dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
