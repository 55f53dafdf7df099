/*
 * Accepts a broadcast but takes no action; onReceive returns without reading the context or the
 * intent.
 */
package com.dorsator.fispy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReplacedReceiver extends BroadcastReceiver {

    private final String TAG = "PackageReplacedRec";

    public PackageReplacedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
