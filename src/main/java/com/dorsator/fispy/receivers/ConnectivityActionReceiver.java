/*
 * Turns connectivity and airplane-mode broadcasts into a source ("wifi", "mobile", "airplaneMode")
 * and a state ("connected"/"disconnected"), and stores both on the FiSpy singleton. Handling is
 * debounced through one shared CountDownTimer. Each broadcast cancels the pending timer and starts
 * a new one, so only the last event inside the window reaches getConnectionTools().getConnection.
 * Wi-Fi events also turn data saver off, and mobile events can turn it back on.
 */
package com.dorsator.fispy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.services.DataUsageService;

public class ConnectivityActionReceiver extends BroadcastReceiver {
    public static String TAG = "ConnectivityActionRec";
    @Override
    public void onReceive(final Context context, Intent intent ) {

        // Both strings stay empty for other actions, other network types or intermediate states,
        // and those empty values are still stored and passed on when the timer finishes.
        String triggeredFrom = "";
        String connectionState = "";

        if( intent.getAction().equals( ConnectivityManager.CONNECTIVITY_ACTION )) {
            // Assumes the broadcast carries extras with a "networkInfo" parcelable; the code has
            // no null check here.
            NetworkInfo info = (NetworkInfo) intent.getExtras().getParcelable("networkInfo");

            if( info.getType() == ConnectivityManager.TYPE_WIFI ) {
                // Runs on every Wi-Fi event, connecting or disconnecting, before the state is
                // examined.
                DataUsageService.disableDataSaver(true);
                triggeredFrom = "wifi";
                // Only CONNECTED and DISCONNECTED map to a state; states such as CONNECTING leave
                // connectionState empty.
                if( info.getDetailedState().equals( NetworkInfo.DetailedState.CONNECTED )) {
                    connectionState = "connected";
                } else if( info.getDetailedState().equals( NetworkInfo.DetailedState.DISCONNECTED )) {
                    connectionState = "disconnected";
                }
            } else if( info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI || info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                // re-enable data saver if the daily limit was already reached
                if(FiSpy.getInstance().getDataSaverDailyLimit().isLimitReached() &&FiSpy.getInstance().getBooleanPreference("data_saver_active") && FiSpy.getInstance().getBooleanPreference("data_saver_daily_limit_auto_off")) {
                    // All three must hold: the daily limit was reached, the "data_saver_active"
                    // preference is on, and the "data_saver_daily_limit_auto_off" preference is
                    // on.
                    DataUsageService.enableDataSaver();
                }

                triggeredFrom = "mobile";
                if( info.getDetailedState().equals( NetworkInfo.DetailedState.CONNECTED )) {
                    connectionState = "connected";
                } else if( info.getDetailedState().equals( NetworkInfo.DetailedState.DISCONNECTED )) {
                    connectionState = "disconnected";
                }
            } else {
                info.getDetailedState().equals( NetworkInfo.DetailedState.CONNECTED );
            }

        } else if( intent.getAction().equals( Intent.ACTION_AIRPLANE_MODE_CHANGED )) {
            // With no extras both strings stay empty, yet the timer below is still reset.
            if( intent.getExtras() != null ) {
                // A true "state" extra maps to "connected" and false to "disconnected"; getBoolean
                // returns false when the key is absent.
                Boolean state = intent.getExtras().getBoolean( "state" );
                if( state ) {
                    connectionState = "connected";
                } else {
                    connectionState = "disconnected";
                }
                triggeredFrom = "airplaneMode";
            }
        }

        DorsatorLog.d(TAG,"Queueing up change for "+ triggeredFrom +"/"+ connectionState );

        // Values live on the singleton, not inside the timer, so a later broadcast overwrites them
        // and the surviving timer reads only the newest pair.
        FiSpy.getInstance().setConnectionUpdateTriggeredFrom( triggeredFrom );
        FiSpy.getInstance().setConnectionUpdateState( connectionState );
        // Cancelling before replacing keeps at most one timer pending at a time.
        if( FiSpy.getInstance().getConnectionUpdateTimer() != null ) {
            DorsatorLog.d(TAG,"Cancelling "+ FiSpy.getInstance().getConnectionUpdateTimer());
            FiSpy.getInstance().getConnectionUpdateTimer().cancel();
        }
        // Interval equals duration, so onFinish fires after one period. With 2000 ms, broadcasts
        // at 0 and 1500 ms produce a single getConnection call near 3500 ms, carrying the second
        // broadcast's values.
        FiSpy.getInstance().setConnectionUpdateTimer( new CountDownTimer(
            FiSpy.getInstance().getConnectionUpdateTimerTime(),
            FiSpy.getInstance().getConnectionUpdateTimerTime()) {

            public void onTick(long millisUntilFinished) {
                DorsatorLog.d(TAG,"onTick ??");
            }

            public void onFinish() {
                DorsatorLog.d(TAG,"Running change for "+ FiSpy.getInstance().getConnectionUpdateTriggeredFrom() +"/"+ FiSpy.getInstance().getConnectionUpdateState()+ "("+ this +")");
                // The source and state are read at finish time, not at scheduling time.
                FiSpy.getInstance().getConnectionTools().getConnection(FiSpy.getInstance().getConnectionUpdateTriggeredFrom(),FiSpy.getInstance().getConnectionUpdateState());
            }
         }.start() );
    }
}
