/*
 * Handles a broadcast carrying a "dial" code and closes system dialogs first. It then takes one of
 * three paths: a "default" disclaimer alert in MainActivity, a "proasdisabledwarning" alert, or
 * passing the code to SuService. Every path ends with a "dialer_code" analytics event recording
 * the code and whether a warning intercepted it.
 */
package com.dorsator.fispy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.services.SuService;

public class DialerReceiver extends BroadcastReceiver {

    public static final String TAG = "DialerReceiver";

    public DialerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Closes open system dialogs, such as the notification shade, before any activity is
        // launched.
        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        // Null when the extra is missing; it is passed unchanged to the bundle and to SuService.
        String code = intent.getStringExtra("dial");
        // Never reassigned, so the first branch always sends the type "default".
        String dialerType = "default";

        DorsatorLog.d(TAG, "DialerReceiver:onReceive: today = dialerType = "+ dialerType +"AND " + FiSpy.getInstance().getBooleanPreference("auto_dialer_warning"));

        // Checks only whether the key exists in the "fispy_preferences" file, and is used only in
        // the log below.
        boolean hide_dialer = context.getSharedPreferences("fispy_preferences", 0).contains("pref_dialer_alert");

        DorsatorLog.d(TAG, "has old dialer alert preference = " + hide_dialer);
        DorsatorLog.d(TAG, "has new dialer alert preference = " + FiSpy.getInstance().getBooleanPreference("auto_dialer_warning"));

        // A list of enabled accessibility services, or null when none is set; null rules out the
        // second branch.
        String enabledAccessibilityServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        // Defaults to true, so this alert shows unless the preference is stored as false in
        // getSettings().
        if (FiSpy.getInstance().getSettings().getBoolean("pref_dialer_alert", true) == true) {
            DorsatorLog.d(TAG,"onReceive: in one");
            Intent alertIntent = new Intent(context, MainActivity.class);
            alertIntent.putExtra("type", dialerType);
            alertIntent.setAction("DIALER_CODE_DISCLAIMER_ALERT");
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alertIntent);
            bundle.putString("warning_intercept", "true");
        } else if (FiSpy.getInstance().getAclHelper().hasAccess("autoDialer") && FiSpy.getInstance().getBooleanPreference("auto_dialer_warning") && enabledAccessibilityServices != null && !enabledAccessibilityServices.matches(".*SignalSpyAccessibilityService.*")) {
            // Reached when the autoDialer feature is accessible, its warning preference is on, and
            // the service list lacks the matched name; the ".*name.*" regex is a plain substring
            // test.
            Intent alertIntent = new Intent(context, MainActivity.class);
            alertIntent.putExtra("type", "proasdisabledwarning");
            alertIntent.setAction("DIALER_CODE_DISCLAIMER_ALERT");
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alertIntent);
            DorsatorLog.d(TAG,"onReceive: in two");
            bundle.putString("warning_intercept", "true");
        } else {
            // Only this path runs the code, so "false" marks it as not intercepted.
            bundle.putString("warning_intercept", "false");
            DorsatorLog.d(TAG,"onReceive: in three");
            SuService.launchService(context, code);
        }
        FiSpy.getInstance().getFirebaseAnalytics().logEvent("dialer_code", bundle);
    }
}
