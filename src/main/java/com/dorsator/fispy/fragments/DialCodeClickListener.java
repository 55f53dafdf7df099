/*
 * Opens the system dialer prefilled with a fixed service code. It does so only when the
 * HomeFragment's activity holds the CALL_PHONE permission and the pref_requested_perm_call_phone
 * setting, which defaults to true, is set; otherwise a click does nothing.
 */
package com.dorsator.fispy.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dorsator.fispy.FiSpy;

class DialCodeClickListener implements View.OnClickListener {

    final HomeFragment homeFragment;

    DialCodeClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(homeFragment.getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            if (FiSpy.getInstance().getSettings().getBoolean("pref_requested_perm_call_phone", true)) {
                // Uri.encode turns each # into %23. Left raw, a # would start the URI fragment,
                // and the dialer would receive only the leading *.
                String code = "*" + Uri.encode("#") + "*" + Uri.encode("#") + "34866" + Uri.encode("#") + "*" + Uri.encode("#") + "*";

                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + code));
                homeFragment.startActivity(callIntent);
            }
        }
    }
}
