/*
 * Builds a dialog with one text row per cell that TelephonyManager reports when the dialog is
 * created. Each cell goes through CellInfoMapper for its type label and is then formatted with its
 * identity and dBm. A missing permission or an empty report each becomes a single explanatory row
 * instead.
 */
package com.dorsator.fispy.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.signal.CellInfoMapper;
import com.dorsator.fispy.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CellInfoData;

/**
 * The cells around the phone, the serving one first, as the modem last reported them.
 */
public class NeighborsFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TelephonyManager telephonyManager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        List<String> rows = new ArrayList<>();
        try {
            // getAllCellInfo can return null, which is skipped. It throws SecurityException
            // without the location permission, which is caught below.
            List<CellInfo> cells = telephonyManager.getAllCellInfo();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    CellInfoData data = new CellInfoMapper().mapCellInfo(cell);
                    // A registered cell is prefixed with "Serving "; for example, one at -95 dBm
                    // reads "Serving <type>: <identity> -95 dBm".
                    rows.add((cell.isRegistered() ? "Serving " : "") + data.getType() + ": "
                            + cell.getCellIdentity() + " " + cell.getCellSignalStrength().getDbm() + " dBm");
                }
            }
        } catch (SecurityException e) {
            // The permission message counts as a row, so the empty check below does not also add
            // "No cells reported.".
            rows.add("The location permission is needed to list the cells.");
        }
        if (rows.isEmpty()) {
            rows.add("No cells reported.");
        }
        // No listener is given for the rows or the button, so choosing either one just closes the
        // dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.nav_item_neighbors)
                .setItems(rows.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
