package com.dorsator.fispy.helpers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Access to the app's Firebase data.
 */
public class FirebaseHelper {

    private static final String TAG = "FirebaseHelper";

    private static FirebaseHelper instance;

    private final DatabaseReference lteBands = FirebaseDatabase.getInstance().getReference("lte_bands");

    public static synchronized FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    /**
     * Stores the band found for a cell under its key, such as "310_260_CB01".
     */
    public void reportDetectedLteBand(String cellKey, LteConnectionTools.LteBandDetails bandDetails) {
        lteBands.child(cellKey).setValue(bandDetails);
    }

    /**
     * Gives the listener the band stored for a cell, or null when none is.
     */
    public void retrieveLteBand(String cellKey, final LteConnectionTools.LteBandListener listener) {
        lteBands.child(cellKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.onFinished(snapshot.exists()
                        ? snapshot.getValue(LteConnectionTools.LteBandDetails.class) : null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                DorsatorLog.e(TAG, "retrieveLteBand: " + error.getMessage());
                listener.onFinished(null);
            }
        });
    }
}
