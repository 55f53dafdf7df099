/*
 * Keeps a bound DataUsageService and a set of connection listeners alive for as long as this
 * service exists. onCreate binds DataUsageService, registers the screen receiver and starts the
 * listeners, and onDestroy undoes these steps in reverse order. startListeners and stopListeners
 * are public and both check listenersRunning, so a repeated call returns at once and the same
 * receiver is not registered or unregistered twice in a row. Each telephony callback asks the
 * app's connection tools for a fresh reading, passing "signal" or "mobile".
 */
package com.dorsator.fispy.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.receivers.ConnectivityActionReceiver;
import com.dorsator.fispy.receivers.ScreenStateReceiver;

/**
 * The main background service: it runs DataUsageService and the listeners that keep the present
 * connection current (connectivity and airplane mode broadcasts, signal strength and service
 * state), which pause while the screen is off.
 */
public class FiSpyService extends Service {

    private final IBinder binder = new FiSpyServiceBinder();
    private final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    private final ConnectivityActionReceiver connectivityActionReceiver = new ConnectivityActionReceiver();
    /**
     * The listener only forwards events: each change starts a new connection lookup, and the
     * SignalStrength or ServiceState it is given is not read.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            FiSpy.getInstance().getConnectionTools().getConnection("signal", "");
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            FiSpy.getInstance().getConnectionTools().getConnection("mobile", "");
        }
    };
    /**
     * Null until the binding connects and again after a disconnect, so callers of
     * getDataUsageService must handle null.
     */
    private DataUsageService dataUsageService;
    /**
     * True only while the connectivity receiver and the phone listener are registered;
     * unregisterReceiver throws for a receiver that is not registered, so stopListeners relies on
     * this flag.
     */
    private boolean listenersRunning;

    private final ServiceConnection dataUsageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dataUsageService = ((DataUsageService.DataUsageServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataUsageService = null;
        }
    };

    public class FiSpyServiceBinder extends Binder {
        public FiSpyService getService() {
            return FiSpyService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates DataUsageService when needed; its instance arrives later,
        // through dataUsageConnection.
        bindService(new Intent(this, DataUsageService.class), dataUsageConnection, Context.BIND_AUTO_CREATE);
        // Only screen-off and user-present (the device unlocked) are delivered here, so turning
        // the screen on at the lock screen does not count as the screen coming back.
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStateReceiver, screen);
        startListeners();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first, then the screen receiver, then the binding, the reverse of
        // the order in onCreate.
        stopListeners();
        unregisterReceiver(screenStateReceiver);
        unbindService(dataUsageConnection);
        super.onDestroy();
    }

    public DataUsageService getDataUsageService() {
        return dataUsageService;
    }

    public boolean areListenersRunning() {
        return listenersRunning;
    }

    public void startListeners() {
        if (listenersRunning) {
            return;
        }
        IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivity.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(connectivityActionReceiver, connectivity);
        // One listen call subscribes to both events, and the LISTEN_NONE call in stopListeners
        // removes both.
        getSystemService(TelephonyManager.class).listen(phoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        // Set only after both registrations have returned, so if either throws the flag stays
        // false.
        listenersRunning = true;
    }

    public void stopListeners() {
        if (!listenersRunning) {
            return;
        }
        unregisterReceiver(connectivityActionReceiver);
        getSystemService(TelephonyManager.class).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        listenersRunning = false;
    }
}
