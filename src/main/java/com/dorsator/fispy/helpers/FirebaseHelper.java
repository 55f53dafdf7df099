package com.dorsator.fispy.helpers;

import android.net.Uri;

import com.dorsator.fispy.Constants;
import com.dorsator.fispy.data.FirebaseNetworkOperator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Access to the app's Firebase data.
 */
public class FirebaseHelper {

    private static final String TAG = "FirebaseHelper";

    private static FirebaseHelper instance;

    private final DatabaseReference lteBands = FirebaseDatabase.getInstance().getReference("lte_bands");

    /** The "operators" node by MCC+MNC, kept current by its listener. */
    private final Map<String, FirebaseNetworkOperator> operators = new ConcurrentHashMap<>();

    public interface FileRequestListener {
        void onSuccess(Uri link);

        void onFailure();
    }

    public static synchronized FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    private FirebaseHelper() {
        FirebaseDatabase.getInstance().getReference("operators").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                operators.clear();
                for (DataSnapshot operator : snapshot.getChildren()) {
                    operators.put(operator.getKey(), new FirebaseNetworkOperator(
                            operator.child("name").getValue(String.class),
                            operator.child("notify_icon").getValue(String.class),
                            operator.child("notify_icon_combo").getValue(String.class),
                            operator.child("full_size_icon").getValue(String.class)));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                DorsatorLog.e(TAG, "operators: " + error.getMessage());
            }
        });
    }

    /**
     * The operator of an MCC+MNC such as "310260"; one that the database does not know is
     * unresolved, and is added to the requested operators.
     */
    public FirebaseNetworkOperator getNetworkOperator(String id) {
        FirebaseNetworkOperator operator = operators.get(id);
        if (operator == null) {
            FirebaseDatabase.getInstance().getReference("requested_operators").child(id).setValue(true);
            operator = new FirebaseNetworkOperator();
        }
        return operator;
    }

    /** The signed-in user, signed in anonymously when there is none yet. */
    public FirebaseUser getFirebaseUser() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            auth.signInAnonymously();
        }
        return auth.getCurrentUser();
    }

    public FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /** Gives the listener the download link of a file of the app's storage bucket. */
    public void getFile(String path, final FileRequestListener listener) {
        FirebaseStorage.getInstance().getReferenceFromUrl(Constants.FIREBASE_DB_URL).child(path).getDownloadUrl()
                .addOnSuccessListener(listener::onSuccess)
                .addOnFailureListener(e -> listener.onFailure());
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
