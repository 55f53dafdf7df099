/*
 * Reacts to three broadcast actions. After device boot it reads a stored flag from the shared
 * preferences file and starts ForegroundService only when that flag is true. On the start action
 * it starts the service unconditionally, and on the stop action it only logs.
 */
package com.dorsator.signalspy.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dorsator.signalspy.services.ForegroundService

class NotificationBroadcastReceiver : BroadcastReceiver() {

    private val logTag = "NotifReceiver"

    companion object {
        /**
         * onReceive compares these two strings with the incoming intent's action; any other action
         * matches no branch and is only logged at the top.
         */
        const val INTENT_ACTION_START = "com.dorsator.connection_info.START_NOTIFICATION"
        const val INTENT_ACTION_STOP = "com.dorsator.connection_info.STOP_NOTIFICATION"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(logTag, "Here = ${intent.action}")

        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            Log.i(logTag,"Rescheduling after boot!")
            val sharedPref = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE
            )

            // A missing key reads as false, so after boot the service stays off until the
            // preference is stored as true.
            val showNotification = sharedPref.getBoolean("flutter.showNotification", false)
            if (showNotification) {
                Log.i(logTag,"Starting Notification after boot!")
                ForegroundService.startService(context, "Foreground Service is running from receiver...")
            } else {
                Log.i(logTag,"Not starting notification after boot!")
            }
        } else if (INTENT_ACTION_START == intent.action) {
            Log.i(logTag,"Start Custom Notification")
            ForegroundService.startService(context, "Foreground Service is running from receiver...");
        } else if (INTENT_ACTION_STOP == intent.action) {
            // Only logged; the service keeps running
            Log.i(logTag,"Stoip Custom Notification")
        }
    }
}
