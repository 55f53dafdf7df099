package com.dorsator.fispy.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dorsator.fispy.R;

/**
 * The settings screen over res/xml/preferences, whose defaults FiSpy's preference getters use.
 */
public class PreferencesFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
