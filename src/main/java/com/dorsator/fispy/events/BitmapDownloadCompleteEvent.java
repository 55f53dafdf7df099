package com.dorsator.fispy.events;

import android.graphics.Bitmap;

/**
 * A downloaded icon, under the file name it was requested with (such as "x.png").
 */
public class BitmapDownloadCompleteEvent {
    private final String fileName;
    private final Bitmap bitmap;

    public BitmapDownloadCompleteEvent(String fileName, Bitmap bitmap) {
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    public String getFileName() {
        return fileName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
