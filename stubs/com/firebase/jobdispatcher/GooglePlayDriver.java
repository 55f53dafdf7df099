// Stand-in for firebase-jobdispatcher (not served by any registry): the driver only carries the
// context whose platform JobScheduler runs the jobs.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
