package com.dorsator.fispy;

import android.preference.PreferenceManager;

import com.dorsator.fispy.helpers.FirebaseHelper;
import com.dorsator.signalspy.SignalSpy;

/**
 * The application object: SignalSpy's monitoring, plus the shared state of the helpers.
 */
public class FiSpy extends SignalSpy {

    private static FiSpy instance;

    public static FiSpy getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    /**
     * The value of a setting in the default preferences, "" when it is not set.
     */
    public String getStringPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    public FirebaseHelper getFirebaseHelper() {
        return FirebaseHelper.getInstance();
    }
}
