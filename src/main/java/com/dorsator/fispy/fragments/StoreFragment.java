/*
 * Shows the in-app store screen: donation and pro purchase buttons, reward badges earned from past
 * purchases, and, for backers, a profile form stored in Firestore. showStore builds the whole
 * screen from the app-wide FiSpy singleton's purchase data and access checks. It runs from
 * onCreateView when SKUs are already loaded, from the EventBus PurchasedSkusSetEvent otherwise,
 * and again after each successful purchase. Every purchase button starts MainActivity's billing
 * helper and reports back to the single mPurchaseFinishedListener. The backer map is shared
 * between the Firestore snapshot listener that fills it and the save button, which reads its key
 * to decide whether to update or create a document.
 */
package com.dorsator.fispy.fragments;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.R;
import com.dorsator.fispy.api.RestClient;
import com.dorsator.fispy.data.response.BackerResponse;
import com.dorsator.fispy.events.PurchasedSkusSetEvent;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.helpers.billing.IabHelper;
import com.dorsator.fispy.helpers.billing.IabResult;
import com.dorsator.fispy.helpers.billing.Purchase;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered with EventBus from onCreate until onDestroy so it can receive PurchasedSkusSetEvent
 * while it lives. The view fields below stay null until onCreateView has run.
 */
public class StoreFragment extends android.app.Fragment {

    private static final String TAG = "StoreFragment";

    private View rootView;
    private Button proButton;
    private Button donate5Button;
    private Button donate4Button;
    private Button donate3Button;
    private Button donate2Button;
    private Button donate1Button;
    private Button donate10Button;
    private Button donate20Button;
    private Button donate50Button;
    private Button donate100Button;

    private View proUserReward;
    private View proIntroLayout;
    private View backerIntroLayout;
    private View originalDonatorReward;
    private View proBackerReward;
    private View proBackerSignup;
    private TextView proBackerText;
    private EditText proBackerEmail;
    private Button proBackerSaveButton;
    private EditText backerEmail;
    private EditText backerName;
    private EditText backerHandle;
    private Button backerSave;
    private TextView backerShowName;
    private TextView backerShowEmail;
    private TextView backerShowHandle;
    private View proBackerInfo;
    private View proBackerLoading;
    private View treasuredUserReward;
    private View outOfThisWorldReward;
    private Button backerUpdateButton;

    private TextView storeExtra;

    /**
     * Holds the current user's backer document fields as read from Firestore, plus a "key" entry
     * with the document id. It stays empty until the snapshot listener finds exactly one document,
     * and the save handler treats a missing or empty key as no document yet.
     */
    Map<String, Object> backer = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(false);
        // Registering here, paired with the check-and-unregister in onDestroy, lets the store
        // redraw when the purchased SKU list arrives after the view is already up.
        EventBus.getDefault().register(this);

        // The returned user is not kept here; showStore asks for it again whenever it needs the
        // uid.
        FiSpy.getInstance().getFirebaseHelper().getFirebaseUser();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen view twice: once to the Analytics tracker under the TAG name, and
        // once to Firebase Analytics as a v_store event plus the current screen "Store". The casts
        // assume the fragment is hosted by MainActivity.
        Tracker t = FiSpy.getInstance().getDefaultTracker();
        t.setScreenName(TAG);

        HitBuilders.ScreenViewBuilder vb = new HitBuilders.ScreenViewBuilder();
        t.send(vb.build());

        ((MainActivity)getActivity()).getFirebaseAnalytics().logEvent("v_store", new Bundle());
        ((MainActivity)getActivity()).getFirebaseAnalytics().setCurrentScreen(getActivity(), "Store", null /* class override */);
    }

    /**
     * Every pro and backer check in showStore goes through here, delegating to the app's ACL
     * helper with the keys "pro" and "backer".
     */
    private boolean hasAccessProxy(String key) {
        return FiSpy.getInstance().getAclHelper().hasAccess(key);
    }

    /**
     * EventBus delivers PurchasedSkusSetEvent here by method name. This covers the case where
     * onCreateView ran before the SKUs were loaded and so skipped showStore.
     */
    public void onEvent(PurchasedSkusSetEvent event) {
        showStore();
    }

    /**
     * Rebuilds the store from FiSpy's purchase data and ACL. It can run several times: on view
     * creation, on the SKU event, and after each finished purchase. It reads the view fields bound
     * in onCreateView, so it must not run before that method.
     */
    private void showStore() {

        // Disable the buttons of donations already purchased
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate1") !=false) {
            donate1Button.setClickable(false);
            // OR-ing the flag adds strike-through while keeping the button's existing paint flags.
            // Every donation SKU below repeats the same four-step greying.
            donate1Button.setPaintFlags(donate1Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate1Button.setBackgroundResource(R.color.widget_main_inactive);
            donate1Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
            if( FiSpy.getInstance().getPurchasedInfo().contains("donate2") !=false) {
                donate2Button.setClickable(false);
                donate2Button.setPaintFlags(donate2Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
                donate2Button.setBackgroundResource(R.color.widget_main_inactive);
                donate2Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
            }
            if( FiSpy.getInstance().getPurchasedInfo().contains("donate3") !=false) {
            donate3Button.setClickable(false);
            donate3Button.setPaintFlags(donate3Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate3Button.setBackgroundResource(R.color.widget_main_inactive);
            donate3Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate4") !=false) {
            donate4Button.setClickable(false);
            donate4Button.setPaintFlags(donate4Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate4Button.setBackgroundResource(R.color.widget_main_inactive);
            donate4Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate5") !=false) {
            donate5Button.setClickable(false);
            donate5Button.setPaintFlags(donate5Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate5Button.setBackgroundResource(R.color.widget_main_inactive);
            donate5Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate10") !=false) {
            donate10Button.setClickable(false);
            donate10Button.setPaintFlags(donate10Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate10Button.setBackgroundResource(R.color.widget_main_inactive);
            donate10Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate20") !=false) {
            donate20Button.setClickable(false);
            donate20Button.setPaintFlags(donate20Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate20Button.setBackgroundResource(R.color.widget_main_inactive);
            donate20Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate50") !=false) {
            donate50Button.setClickable(false);
            donate50Button.setPaintFlags(donate50Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate50Button.setBackgroundResource(R.color.widget_main_inactive);
            donate50Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }
        if( FiSpy.getInstance().getPurchasedInfo().contains("donate100") !=false) {
            donate100Button.setClickable(false);
            donate100Button.setPaintFlags(donate100Button.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            donate100Button.setBackgroundResource(R.color.widget_main_inactive);
            donate100Button.setTextColor(ContextCompat.getColor(getActivity(),R.color.widget_main_active));
        }

        DorsatorLog.d(TAG, "showStore: " + FiSpy.getInstance().getPurchasedInfo());

        // Swaps the loading placeholder for the store content; INVISIBLE keeps the placeholder's
        // space in the layout, unlike GONE.
        rootView.findViewById(R.id.store_loading_layout).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.store_layout).setVisibility(View.VISIBLE);

        // Pro users get the donation options and rewards. Everyone else falls to the else branch
        // and only sees the pro purchase button.
        if (hasAccessProxy("pro")) {
            // Backer access adds a Firestore-backed profile section. This branch reads the
            // signed-in user's uid directly, so it expects a non-null Firebase user.
            if (hasAccessProxy("backer")) {

                FirebaseUser firebaseUser = FiSpy.getInstance().getFirebaseHelper().getFirebaseUser();
                final FirebaseFirestore firestore = FiSpy.getInstance().getFirebaseHelper().getFirestore();
                // Save hides both the form and the info panel and shows the spinner until the
                // Firestore write completes. On success and on failure alike, the info panel comes
                // back showing whatever the listener last loaded.
                backerSave.setOnClickListener((view) -> {

                    proBackerSignup.setVisibility(View.GONE);
                    proBackerInfo.setVisibility(View.GONE);
                    proBackerLoading.setVisibility(View.VISIBLE);

                    // Sends the form's current text along with the SKU-to-transaction-id map, so
                    // each save also refreshes the stored purchase list.
                    Map update = new HashMap();
                    Log.i(TAG, "Backer = " + backer.toString());

                    update.put("name", backerName.getText().toString());
                    update.put("email", backerEmail.getText().toString());
                    update.put("handle", backerHandle.getText().toString());
                    update.put("purchases", FiSpy.getInstance().getPurchasedSkuIds());

                    Log.i(TAG, "Update Backer = " + update.toString());

                    // A non-empty key means the snapshot listener already found this user's
                    // document, so it is updated in place; otherwise a new document is added.
                    if (backer.get("key") != null && backer.get("key").toString().length() > 0) {
                        firestore.collection("backers").document(backer.get("key").toString()).update(update).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                proBackerLoading.setVisibility(View.GONE);
                                proBackerSignup.setVisibility(View.GONE);
                                proBackerInfo.setVisibility(View.VISIBLE);
                            } else {
                                proBackerLoading.setVisibility(View.GONE);
                                proBackerSignup.setVisibility(View.GONE);
                                proBackerInfo.setVisibility(View.VISIBLE);

                            }
                        });
                    } else {
                        // auth_id links the new document to the Firebase user, and the
                        // whereEqualTo query below matches on it. Once the document is added, the
                        // listener picks it up and stores its key, so later saves update it
                        // instead of adding another.
                        update.put("auth_id", firebaseUser.getUid());
                        firestore
                                .collection("backers").add(update)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        proBackerLoading.setVisibility(View.GONE);
                                        proBackerSignup.setVisibility(View.GONE);
                                        proBackerInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        proBackerLoading.setVisibility(View.GONE);
                                        proBackerSignup.setVisibility(View.GONE);
                                        proBackerInfo.setVisibility(View.VISIBLE);

                                    }
                                });
                    }
                });

                // Reopens the edit form, whose fields the listener has already prefilled with the
                // saved values.
                backerUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proBackerLoading.setVisibility(View.GONE);
                        proBackerInfo.setVisibility(View.GONE);
                        proBackerSignup.setVisibility(View.VISIBLE);
                    }
                });

                // Starts in the loading state until the first snapshot arrives.
                proBackerSignup.setVisibility(View.GONE);
                proBackerInfo.setVisibility(View.GONE);
                proBackerLoading.setVisibility(View.VISIBLE);

                // The listener fires with the current results and again on every change to this
                // user's backer documents. A new listener is added each time showStore takes this
                // branch.
                firestore.collection("backers").whereEqualTo("auth_id", firebaseUser.getUid())
                        .addSnapshotListener((snapshot, handler) -> {
                            // An error is only logged here; the null check that follows is what
                            // stops processing.
                            if (handler != null) {
                                String test = handler.getMessage();
                                Log.d("FBUSER", "LOOKING FOR backers IN FIREBASE A2 = " + test);
                            }
                            // On error no snapshot is delivered
                            if (snapshot == null) {
                                return;
                            }
                            Log.d(TAG, "LOOKING FOR BACKER IN FIREBASE = " + snapshot.getDocuments().size() );
                            // With no document, the empty signup form is shown. With exactly one,
                            // it is copied into backer and fills both the read-only labels and the
                            // edit fields. With two or more documents neither branch runs and the
                            // spinner stays visible.
                            if (snapshot.getDocuments().size() == 0) {
                                proBackerSignup.setVisibility(View.VISIBLE);
                                proBackerLoading.setVisibility(View.GONE);
                            } else if(snapshot.getDocuments().size() == 1) {
                                DocumentSnapshot ds = snapshot.getDocuments().get(0);

                                // Replacing backer and then adding the document id as "key" is
                                // what the save handler reads to choose update over add.
                                backer = ds.getData();
                                backer.put("key", ds.getId());
                                Log.d(TAG, "Found User!! - " + backer.toString());

                                // Name, email and handle must each be present in the document,
                                // because toString is called on the looked-up value without a
                                // check.
                                backerShowName.setText(backer.get("name").toString());
                                backerName.setText(backer.get("name").toString());
                                backerShowEmail.setText(backer.get("email").toString());
                                backerEmail.setText(backer.get("email").toString());
                                backerShowHandle.setText(backer.get("handle").toString());
                                backerHandle.setText(backer.get("handle").toString());

                                proBackerInfo.setVisibility(View.VISIBLE);
                                proBackerLoading.setVisibility(View.GONE);
                            }
                        });
                // Backers see the backer intro in place of the pro intro.
                proIntroLayout.setVisibility(View.GONE);
                backerIntroLayout.setVisibility(View.VISIBLE);
            } else {
                backerIntroLayout.setVisibility(View.GONE);
                proIntroLayout.setVisibility(View.VISIBLE);
            }

            proUserReward.setVisibility(View.VISIBLE);

            String backerRank = null;
            int donatedAmount = 0;

            // A single pass sums the donation amounts of all purchased SKUs and picks out reward
            // tiers. Each purchased SKU needs an entry in PRO_DONATE_AMOUNTS, because intValue is
            // called on the lookup result directly.
            for (String sku : FiSpy.getInstance().getPurchasedInfo()) {
                donatedAmount += FiSpy.PRO_DONATE_AMOUNTS.get(sku).intValue();
                if (FiSpy.ORIGINAL_DONATOR_LEVELS.contains(sku)) {
                    originalDonatorReward.setVisibility(View.VISIBLE);
                }
                // If several backer-level SKUs were bought, backerRank ends up as the last one
                // this loop visits.
                if (FiSpy.PRO_BACKER_LEVELS.contains(sku) && hasAccessProxy("backer")) {
                    proBackerReward.setVisibility(View.VISIBLE);
                    backerRank = sku;
                }
            }
            // This needs a transaction id recorded for that SKU. The id is sent to the REST
            // backend, and on success the returned backer email fills the form's email field;
            // failures are ignored.
            if (backerRank != null && FiSpy.getInstance().getPurchasedSkuIds().containsKey(backerRank)) {
                Log.d(TAG, "HERE??");

                FirebaseUser firebaseUser = FiSpy.getInstance().getFirebaseHelper().getFirebaseUser();
                if (firebaseUser != null) {
                    Log.d(TAG, "USER = " + firebaseUser.getUid().toString());
                }

                String transaction_id = FiSpy.getInstance().getPurchasedSkuIds().get(backerRank);
                RestClient restClient = new RestClient("YOUR_API_KEY");

                restClient.getApiService().getBacker(transaction_id, new Callback<BackerResponse>() {
                    @Override
                    public void success(BackerResponse myResponse, Response response) {
                        backerEmail.setText(myResponse.getReturn_data().getBacker_email());

                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
            // Sets the donation level property. With backer access, a total of 20 or more gives
            // "20+" and 10 to 19 gives "10+"; any other total of at least 1 gives "1+". For
            // example, a total of 15 with backer access gives "10+" and the treasured badge, while
            // the same total without backer access gives "1+" and no badge.
            String level = "";

            if (donatedAmount >= 10 && hasAccessProxy("backer")) {
                treasuredUserReward.setVisibility(View.VISIBLE);
                if (donatedAmount >= 20) {
                    level = "20+";
                } else {
                    level = "10+";
                }
            }
            if (donatedAmount >= 1) {
                // Reference comparison works here because level holds either the same "" literal
                // assigned above or one of the other string literals.
                if (level == "") {
                    level = "1+";
                }
                // Nothing is set for a total of 0.
                FirebaseAnalytics fba = FiSpy.getInstance().getFirebaseAnalytics();
                fba.setUserProperty("donation_level", level);
            }
            // Copying before retainAll counts the purchased backer levels without changing FiSpy's
            // own purchase collection.
            Set<String> thisWorldLeft = new HashSet<String>(FiSpy.getInstance().getPurchasedInfo());
            thisWorldLeft.retainAll(FiSpy.PRO_BACKER_LEVELS);
            Log.d(TAG, "last check = " + thisWorldLeft.size() + " >= " + Math.floor(FiSpy.PRO_BACKER_LEVELS.size() / 2));
            // size() / 2 is integer division before Math.floor. With 5 backer levels the threshold
            // is 2.0, so buying 2 of them, with backer access, shows the out-of-this-world badge.
            if (thisWorldLeft.size() >= Math.floor(FiSpy.PRO_BACKER_LEVELS.size() / 2) && hasAccessProxy("backer")) {
                outOfThisWorldReward.setVisibility(View.VISIBLE);
            }

            // Only pro users see the donation options. The click listeners below are set again on
            // every showStore call.
            rootView.findViewById(R.id.store_pro_options).setVisibility(View.VISIBLE);

            // Each donation button launches the billing flow for its own SKU with its own request
            // code, from 10001 up to 10100. The result goes to mPurchaseFinishedListener. If
            // another billing operation is running, the exception is logged and the click does
            // nothing.
            donate1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate1", 10001,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error launching purchase flow. Another async operation in progress.");
                    }
                }
            });

            donate2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate2", 10002,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate3", 10003,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate4", 10004,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate5Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate5", 10005,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate10Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate10", 10010,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate20Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate20", 10020,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate50Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate50", 10050,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

            donate100Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(), "donate100", 10100,
                                mPurchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

        } else {
            // Non-pro users get the basic options and the pro purchase button. That button starts
            // the "pro" flow with request code 20000 through the same listener.
            rootView.findViewById(R.id.store_basic_options).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pro_button_layout).setVisibility(View.VISIBLE);
            proButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    try {
                        ((MainActivity)getActivity()).getmHelper().launchPurchaseFlow(getActivity(),"pro",20000,
                                mPurchaseFinishedListener,"");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        DorsatorLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Binds every view field that showStore uses; until this runs, those fields are null.
        rootView = inflater.inflate(R.layout.fragment_store, container, false);

        proButton = (Button)rootView.findViewById(R.id.pro_button);
        donate5Button = (Button)rootView.findViewById(R.id.donate5_button);
        donate4Button = (Button)rootView.findViewById(R.id.donate4_button);
        donate3Button = (Button)rootView.findViewById(R.id.donate3_button);
        donate2Button = (Button)rootView.findViewById(R.id.donate2_button);
        donate1Button = (Button)rootView.findViewById(R.id.donate1_button);
        donate10Button = (Button)rootView.findViewById(R.id.donate10_button);
        donate20Button = (Button)rootView.findViewById(R.id.donate20_button);
        donate50Button = (Button)rootView.findViewById(R.id.donate50_button);
        donate100Button = (Button)rootView.findViewById(R.id.donate100_button);

        proUserReward = rootView.findViewById(R.id.pro_user_reward);
        proIntroLayout = rootView.findViewById(R.id.pro_intro);
        backerIntroLayout = rootView.findViewById(R.id.backer_intro);
        originalDonatorReward = rootView.findViewById(R.id.original_donator_reward);
        proBackerReward = rootView.findViewById(R.id.pro_backer_reward);
        proBackerSignup = rootView.findViewById(R.id.pro_backer_signup);
        proBackerText = (TextView) rootView.findViewById(R.id.pro_backer_text);
        proBackerEmail = (EditText) rootView.findViewById(R.id.pro_backer_email);
        proBackerSaveButton = (Button) rootView.findViewById(R.id.pro_backer_save_button);

        backerName = (EditText) rootView.findViewById(R.id.backer_name);
        backerEmail = (EditText) rootView.findViewById(R.id.backer_email);
        backerHandle = (EditText) rootView.findViewById(R.id.backer_handle);
        backerSave = (Button) rootView.findViewById(R.id.backer_save);

        backerShowName = (TextView) rootView.findViewById(R.id.backer_show_name);
        backerShowEmail = (TextView) rootView.findViewById(R.id.backer_show_email);
        backerShowHandle = (TextView) rootView.findViewById(R.id.backer_show_handle);

        proBackerInfo = rootView.findViewById(R.id.pro_backer_info);
        proBackerLoading = rootView.findViewById(R.id.pro_backer_loading);
        proBackerSignup = rootView.findViewById(R.id.pro_backer_signup);

        backerUpdateButton = (Button) rootView.findViewById(R.id.backer_update_button);


        treasuredUserReward = rootView.findViewById(R.id.treasured_user_reward);
        outOfThisWorldReward = rootView.findViewById(R.id.out_of_this_world_reward);

        // If the SKUs are not loaded yet, the store keeps its loading layout until
        // PurchasedSkusSetEvent triggers showStore through onEvent.
        if(FiSpy.getInstance().areSkusLoaded()) {
            showStore();
        }

        ((MainActivity)getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_store));
        ((MainActivity)getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_store);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking first avoids unregistering an object that EventBus does not hold.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Only delegates to the framework. The store's state is rebuilt from FiSpy each time the
        // view is created, not read back from the bundle.
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the framework's own state is written, since backer data comes back from
        // the Firestore listener.
        super.onSaveInstanceState(outState);
    }

    /**
     * One listener is shared by every purchase button. A failure is written to the debug log and
     * sent as a Firebase event, and the store is left unchanged. On success the SKU is added to
     * FiSpy's purchased SKU collection and the user level is set, and then showStore redraws the
     * screen from FiSpy's data.
     */
    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // Returning early skips the bookkeeping below, so a failed or cancelled purchase never
            // reaches FiSpy's purchased SKU collection.
            if (result.isFailure()) {
                DorsatorLog.d(TAG, "onIabPurchaseFinishedFailure: " + result.getResponse() + " " + result.getMessage());
                ((MainActivity)getActivity()).getFirebaseAnalytics().logEvent("in_app_purchase_failure", new Bundle());
                return;
            }

            FiSpy.getInstance().getStoreItem(purchase.getSku());
            // This runs before showStore so the redraw sees the new SKU in FiSpy's state.
            FiSpy.getInstance().getPurchasedSkus().add(purchase.getSku());
            FiSpy.getInstance().setUserLevel(true);

            showStore();
        }
    };
}
