package com.dorsator.fispy.services;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.dorsator.fispy.helpers.DorsatorLog;

import java.io.IOException;

/**
 * The data saver: a local VPN that takes all traffic and forwards none, so mobile data stops
 * once the daily limit is reached. The user's consent (VpnService.prepare) comes from an Activity.
 */
public class FiSpyVpnService extends VpnService {

    private static final String TAG = "FiSpyVpnService";

    private static FiSpyVpnService instance;

    private ParcelFileDescriptor vpnInterface;

    /** The running service, or null. */
    public static FiSpyVpnService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVpn();
        instance = null;
        super.onDestroy();
    }

    public void startVpn() {
        if (vpnInterface != null) {
            return;
        }
        vpnInterface = new Builder()
                .setSession("Data Saver")
                .addAddress("10.0.0.2", 32)
                .addRoute("0.0.0.0", 0)
                .establish();
    }

    public void stopVpn() {
        if (vpnInterface == null) {
            return;
        }
        try {
            vpnInterface.close();
        } catch (IOException e) {
            DorsatorLog.e(TAG, "stopVpn", e);
        }
        vpnInterface = null;
    }

    public boolean isVpnActive() {
        return vpnInterface != null;
    }
}
