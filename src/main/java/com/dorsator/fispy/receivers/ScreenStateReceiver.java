/*
 * Pauses and resumes network monitoring as the screen turns off and the user unlocks. The
 * "network_tracking" preference decides whether pausing applies: "always_on" never pauses,
 * "only_screen_on_plugged_in" skips pausing while charging, and any other value pauses. On screen
 * off the receiver may hide the standard notification, stop the service listeners and log a pause
 * detail. On user present it restarts the listeners or the service, refreshes the notification and
 * logs the matching resume detail.
 */
package com.dorsator.fispy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.ConnectionInfoHistory;
import com.dorsator.fispy.helpers.CommonTools;
import com.dorsator.fispy.helpers.DorsatorLog;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Check Network Tracking Pause to see if it should be paused
        String networkTrackingPause = FiSpy.getInstance().getStringPreference("network_tracking");

        // Pausing is the default; only the two cases below clear it.
        Boolean pauseNetworkTracking = true;
        
        DorsatorLog.d(TAG, "NetworkTrackingPause = "+ networkTrackingPause +" // Charging = "+CommonTools.isBatteryCharging());

        // Calling equals on the preference assumes getStringPreference returns non-null.
        if( networkTrackingPause.equals("always_on")) {
            pauseNetworkTracking = false;
            DorsatorLog.d(TAG, "NetworkTrackingPause = "+ networkTrackingPause+" SO SKIPPING STOP");
        } else if( networkTrackingPause.equals("only_screen_on_plugged_in") && CommonTools.isBatteryCharging()) {
            pauseNetworkTracking = false;
            DorsatorLog.d(TAG, "NetworkTrackingPause = "+networkTrackingPause+" AND CHARGING SO SKIPPING STOP");
        }

        // Only SCREEN_OFF and USER_PRESENT act; any other action does nothing beyond the earlier
        // log.
        String action = intent.getAction();

        if( action.equals(Intent.ACTION_SCREEN_OFF)) {
            // The notification closed here is brought back by onUserPresent through
            // updateStandardNotification or checkUpdateNotifications.
            if (FiSpy.getInstance().getBooleanPreference("lockscreen_hide")) {
                if (FiSpy.getInstance().getNotificationService() != null) {
                    FiSpy.getInstance().getNotificationService().closeStandardNotification();
                }
            }

            if (pauseNetworkTracking) {
                DorsatorLog.d(TAG, "NetworkTrackingPause = " + networkTrackingPause + " PAUSING");
                ConnectionInfoHistory connectionInfoHistoryData = FiSpy.getInstance().getCurrentConnectionHistory();
                // Needs both advancedHistory access and a current history record, whose id ties
                // the detail to the active connection.
                if (FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory") && connectionInfoHistoryData != null) {
                    FiSpy.getInstance().getDatabaseHelper().insertConnectionInfoHistoryDetails(connectionInfoHistoryData.getId(), "MonitoringAction", "ScreenOffMonitoringOff");
                }
                if (FiSpy.getInstance().getFiSpyService() != null) {
                    // If the service is not running, there are no listeners to stop and this step
                    // is skipped.
                    FiSpy.getInstance().getFiSpyService().stopListeners();
                }
            }
        } else if( action.equals( Intent.ACTION_USER_PRESENT )) {
            onUserPresent(pauseNetworkTracking);
        }
    }

    /*
        Commence/re-start the background listeners and update the standard notification.
     */
    private void onUserPresent(Boolean pauseNetworkTracking) {
        // A running service restarts its listeners only when they are stopped, which avoids a
        // second start; with no service, the whole service is started instead.
        if( FiSpy.getInstance().getFiSpyService() != null ) {
            boolean isListenerRunning = FiSpy.getInstance().getFiSpyService().areListenersRunning();

            if( !isListenerRunning) {
                FiSpy.getInstance().getFiSpyService().startListeners();
            }
        } else {
            FiSpy.getInstance().startFiSpyService();
        }

        // With no notification service yet, checkUpdateNotifications sets notifications up;
        // otherwise the existing standard notification is updated.
        if (FiSpy.getInstance().getNotificationService() == null) {
            FiSpy.getInstance().checkUpdateNotifications();
        } else {
            DorsatorLog.d(TAG, "ScreenStateReceiver:onUserPresent: v1.8.0 - Updating Standard Notification from" );
            FiSpy.getInstance().getNotificationService().updateStandardNotification();
        }

        // The pause decision is recomputed for this broadcast. If the charging state changed since
        // screen off, a resume detail can be logged without a matching pause, or the reverse.
        if (pauseNetworkTracking && FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory") && FiSpy.getInstance().getCurrentConnectionHistory() != null) {
            FiSpy.getInstance().getDatabaseHelper().insertConnectionInfoHistoryDetails(FiSpy.getInstance().getCurrentConnectionHistory().getId(), "MonitoringAction", "ScreenOnMonitoringOn");
        }
    }
}
