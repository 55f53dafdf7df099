/*
 * Drives the app's home screen: it shows the current Wi-Fi and mobile connection as cards, along
 * with referral, pro-upgrade and update prompts. Its menu actions dump, share or clear logcat and
 * build a support email with optional attachments. onCreateView inflates the layout into v and
 * wires the fixed buttons, while refreshData rebuilds the cards from the FiSpy singleton's
 * connection state, remote config and the Firestore user record held in fu. refreshData runs on
 * each resume, on swipe-to-refresh and on EventBus events, and does nothing until onCreateView has
 * set mSwipeRefreshLayout. onResume attaches a Firestore snapshot listener that creates or loads
 * the user document, and onPause removes it, while EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.dorsator.fispy.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.R;
import com.dorsator.fispy.data.NetworkRecord;
import com.dorsator.fispy.data.response.FirestoreUser;
import com.dorsator.fispy.events.InitialLoadEvent;
import com.dorsator.fispy.events.triggers.ChangeLevel1000;
import com.dorsator.fispy.events.triggers.ChangeLevel500;
import com.dorsator.fispy.helpers.CommonTools;
import com.dorsator.fispy.helpers.GenericCallback;
import com.dorsator.fispy.helpers.LteConnectionTools;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.receivers.DialerReceiver;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    /**
     * Root view inflated in onCreateView. refreshData, the menu handlers and their Snackbars all
     * find their views through it, so it stays null until the view is created.
     */
    private View v;
    /**
     * User record mapped from the single matching document in the Firestore users collection. It
     * stays null until the snapshot listener finds exactly one document; while it is null,
     * refreshData uses default prompt flags. The dismiss handlers change its notifications map
     * locally and also write the change to Firestore.
     */
    private FirestoreUser fu;
    /** The user document's snapshot listener, added on resume and removed on pause. */
    private ListenerRegistration userListener;
    /**
     * Set only in onCreateView. refreshData treats a non-null value as proof that the view exists,
     * so an event delivered before inflation causes no view lookups.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Ad banner from the layout, handed to MainActivity to decide whether ads show. Its resume,
     * pause and destroy calls follow this fragment's lifecycle.
     */
    private AdView mAdView;

    private TextView testText;

    public HomeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called and the home menu items do not
        // appear.
        setHasOptionsMenu(true);

        // Sticky registration immediately delivers the latest sticky InitialLoadEvent or
        // ChangeLevel event, so a fragment created after the first load still refreshes. Because
        // unregistering happens in onDestroy, events also arrive while the fragment is paused or
        // its view is gone.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the items handled in onOptionsItemSelected: the support email, sending the
        // debug log and clearing the debug log.
        inflater.inflate(R.menu.home, menu);
    }


    /**
     * Handles three menu items: a support email whose attachments the user picks in a dialog, a
     * direct share of a fresh logcat dump, and a logcat buffer clear. Every path then falls
     * through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.home_email_support:
                // The index of each label is its identity: 0 is the debug log, 1 the screenshot
                // and 2 the user ID, and the OK handler checks for exactly these numbers.
                final CharSequence[] items = {"Debug Log", "Screenshot", "User ID"};
                // Raw list of boxed Integer indices. contains(0), contains(1) and contains(2)
                // match by Integer equality, so the order in which items are checked does not
                // matter.
                final ArrayList selectedItems = new ArrayList();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle("Send email to support");
                dialogBuilder.setMultiChoiceItems(items, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Removal uses Integer.valueOf so that remove(Object) is chosen. A
                                // plain int would call remove(int index) and drop whatever entry
                                // sits at that position instead of the unchecked item.
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    selectedItems.add(which);
                                } else if (selectedItems.contains(which)) {
                                    // Else, if the item is already in the array, remove it
                                    selectedItems.remove(Integer.valueOf(which));
                                }
                            }
                        })
                        // Set the action buttons
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Collects FileProvider content URIs for the attachments. If it
                                // ends up empty, the email is sent without EXTRA_STREAM.
                                ArrayList<Uri> uris = new ArrayList<Uri>();

                                if (selectedItems.contains(0)) {
                                    // Each dump gets a timestamped name from FiSpy.DATE_FORMAT_DB
                                    // under diagnostics in the cache dir. The parent folders are
                                    // created first because FileOutputStream fails when the
                                    // directory is missing.
                                    File file = new File(getActivity().getCacheDir(), "diagnostics/debug_" + FiSpy.DATE_FORMAT_DB.format(new Date()) + ".logcat");
                                    CommonTools.createParentDirectories(file);

                                    try {
                                        FileOutputStream fos = new FileOutputStream(file);

                                        Log.d(TAG, "onOptionsItemSelected: something");
                                        // logcat -d prints the current buffer and exits, so
                                        // reading its stdout reaches end of stream once the dump
                                        // is complete.
                                        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(process.getInputStream()), 4096);
                                        String line = "";

                                        String separator = System.getProperty("line.separator");

                                        // readLine strips line terminators, so each line is
                                        // written back followed by the platform separator to keep
                                        // the dump line-broken.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            Log.d(TAG, "onOptionsItemSelected: here??");
                                            fos.write(line.getBytes());
                                            fos.write(separator.getBytes());
                                        }
                                        fos.close();

                                        // stderr is read only after stdout is exhausted, and its
                                        // lines are just discarded through a debug log call.
                                        BufferedReader errorReader = new BufferedReader(
                                                new InputStreamReader(process.getErrorStream()), 4096);
                                        while (errorReader.readLine() != null) {
                                            Log.d(TAG, "onOptionsItemSelected: here = " + line);
                                        }
                                    } catch (Exception e) {
                                    }

                                    // Any failure in the dump above is swallowed silently. The log
                                    // is attached only when the file holds at least one byte, so
                                    // an empty or failed dump is left off the email without an
                                    // error.
                                    if (file.length() > 0) {
                                        try {
                                            Log.d(TAG, "onClick: got it?");
                                            // getUriForFile throws when the file lies outside the
                                            // provider's configured paths or the authority is
                                            // unknown. That case lands in the catch below, which
                                            // shows a Snackbar on v, and the email is still sent
                                            // without the log.
                                            Uri fileURI = FileProvider.getUriForFile(getActivity(), "com.dorsator.fispy.fileprovider", file);
                                            uris.add(fileURI);
                                        } catch (Exception e) {
                                            Log.e(TAG, "onOptionsItemSelected: ", e);
                                            Snackbar snackbar = Snackbar.make(v, "There was an error sending the debug log", Snackbar.LENGTH_SHORT);
                                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_secondary_text));
                                            snackbar.show();
                                        }
                                    }
                                }

                                // The screenshot captures the screen as it is while the dialog is
                                // dismissing, taken from the activity's main content container.
                                if (selectedItems.contains(1)) {
                                    // The root view is used so that main_content, the activity's
                                    // container for the current fragment, can be found from this
                                    // fragment's own view.
                                    View view = v.getRootView();
                                    if (view instanceof CoordinatorLayout) {
                                        Log.d(TAG, "onClick: IT IS THE RIGHT ONE");
                                    }
                                    // Now lets create a bitmap from the main content view of the activity (Fragment main is always in there)
                                    FrameLayout content = (FrameLayout) view.findViewById(R.id.main_content);

                                    // This will make sure we only get what is on screen since some scrollviews are huge
                                    View scrollViewTest = content;
                                    // Only the first child is checked. If it is a ScrollView, that
                                    // view is captured at its own on-screen size; any other layout
                                    // is captured through the FrameLayout itself.
                                    if (content.getChildAt(0) instanceof ScrollView) {
                                        Log.d(TAG, "onClick: using scroll instead");
                                        scrollViewTest = content.getChildAt(0);
                                    }
                                    // Argument order is height then width, as the helper takes
                                    // them; the view's current measured size sets the bitmap size.
                                    Bitmap screenshot = CommonTools.getBitmapFromView(scrollViewTest, scrollViewTest.getHeight(), scrollViewTest.getWidth());
                                    // Unlike the log, the screenshot has a fixed name, so each
                                    // capture overwrites the previous one in the cache.
                                    File screenshotfile = new File(getActivity().getCacheDir(), "diagnostics/diagnostic_screenshot" + ".png");
                                    CommonTools.createParentDirectories(screenshotfile);
                                    try {
                                        // createNewFile returns false when the file already
                                        // exists. The FileOutputStream below truncates it either
                                        // way.
                                        screenshotfile.createNewFile();

                                        FileOutputStream ostream = new FileOutputStream(screenshotfile);
                                        // PNG is lossless, so the quality argument of 100 has no
                                        // effect on the output.
                                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                        ostream.flush();
                                        ostream.close();

                                        // The URI is added only after the stream is flushed and
                                        // closed. An IOException or a missing file skips the
                                        // attachment and prints the trace.
                                        uris.add(FileProvider.getUriForFile(getActivity(), "com.dorsator.fispy.fileprovider", screenshotfile));

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The user ID is not attached as a file. The flag is passed to
                                // CommonTools.getEmailSupportString, which builds the email body.
                                boolean sendUserId = false;
                                if (selectedItems.contains(2)) {
                                    sendUserId = true;
                                }

                                // ACTION_SEND_MULTIPLE is used even with zero or one attachment,
                                // so a single intent shape covers every combination of checked
                                // items.
                                Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                mailIntent.setType("text/plain");
                                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Request");
                                mailIntent.putExtra(Intent.EXTRA_TEXT, CommonTools.getEmailSupportString(sendUserId));
                                // EXTRA_STREAM is set only when at least one attachment succeeded.
                                if (uris.size() > 0) {
                                    mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                }
                                // The chooser makes the user pick a mail app each time instead of
                                // relying on a default handler.
                                HomeFragment.this.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling builds no email, and the checked items are discarded
                                // with the dialog.
                                dialog.cancel();
                            }
                        });
                // Create the AlertDialog
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                break;
            // Same logcat dump as the email path, but the file is shared directly through a
            // chooser with the wildcard type. Here, a failure to write the dump shows a Snackbar
            // instead of being swallowed.
            case R.id.send_debug_logging:
                // A new timestamped file is created on every use, and nothing here deletes older
                // dumps from the cache directory.
                File file = new File(getActivity().getCacheDir(), "diagnostics/debug_" + FiSpy.DATE_FORMAT_DB.format(new Date()) + ".logcat");
                CommonTools.createParentDirectories(file);

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    String line = "";
                    Log.d(TAG, "onOptionsItemSelected: something");
                    // logcat -d exits after dumping, so the loop below ends once the whole buffer
                    // has been written.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()), 4096);
                    line = "";

                    String separator = System.getProperty("line.separator");

                    while ((line = bufferedReader.readLine()) != null) {
                        Log.d(TAG, "onOptionsItemSelected: here??");
                        fos.write(line.getBytes());
                        fos.write(separator.getBytes());
                    }
                    // The stream is closed before the length check below, so file.length() sees
                    // everything that was written.
                    fos.close();

                    BufferedReader errorReader = new BufferedReader(
                            new InputStreamReader(process.getErrorStream()), 4096);
                    while (errorReader.readLine() != null) {
                        Log.d(TAG, "onOptionsItemSelected: here = " + line);
                    }
                } catch (Exception e) {
                    // Failing to run logcat or write the file shows an error Snackbar on the root
                    // view. The length check below still runs and may share a partial file.
                    Log.e(TAG, "onOptionsItemSelected: ",  e);
                    Snackbar snackbar = Snackbar.make(v, "There was an error sending the debug log", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_secondary_text));
                    snackbar.show();
                }

                // Only a non-empty dump opens the share chooser; a dump that fails shows an error.
                if (file.length() > 0) {
                    Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // The wildcard type lets any app that accepts streams receive the file, not
                    // only mail apps.
                    mailIntent.setType("*/*");
                    try {
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        Uri fileURI = FileProvider.getUriForFile(getActivity(), "com.dorsator.fispy.fileprovider", file);
                        uris.add(fileURI);
                        mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        // getUriForFile and startActivity share one try block, so a failure in
                        // either shows the same error Snackbar.
                        HomeFragment.this.startActivity(Intent.createChooser(mailIntent, "Send Debug"));
                    } catch (Exception e) {
                        Log.e(TAG, "onOptionsItemSelected: ",  e);
                        Snackbar snackbar = Snackbar.make(v, "There was an error sending the debug log", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_secondary_text));
                        snackbar.show();
                    }
                }

                break;

            // logcat -c clears the device log buffer, so a later dump starts from this point. Its
            // stdout and stderr are read only to drain the process, and each line is passed to a
            // debug log call.
            case R.id.clear_debug_logging:
                try {
                    String line = "";
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()), 4096);
                    line = "";

                    String separator = System.getProperty("line.separator");

                    while ((line = bufferedReader.readLine()) != null) {
                        Log.d(TAG, "onOptionsItemSelected: hereA - " + line);
                    }
                    BufferedReader errorReader = new BufferedReader(
                            new InputStreamReader(process.getErrorStream()), 4096);
                    while (errorReader.readLine() != null) {
                        Log.d(TAG, "onOptionsItemSelected: hereB = " + line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }


        // Every item, handled or not, falls through here. The superclass's return value is what
        // the caller sees, which is false for a plain Fragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * EventBus matches this method by its onEvent name and parameter type. It runs on the posting
     * thread, and refreshData returns early if the view does not exist yet.
     */
    public void onEvent(InitialLoadEvent event) {
        refreshData();
    }

    /**
     * An event with an empty getCifs list is ignored; any entries trigger a full refresh.
     */
    public void onEvent(ChangeLevel1000 e) {
        if (e.getCifs().size() > 0) {
            refreshData();
        }
    }

    /**
     * Same rule as the ChangeLevel1000 handler: only a non-empty getCifs list triggers a refresh.
     */
    public void onEvent(ChangeLevel500 e) {
        if (e.getCifs().size() > 0) {
            refreshData();
        }
    }

    /**
     * Inflates the layout, stores it in v and wires the buttons whose targets never change. The
     * connection cards are filled later by refreshData, which cannot do anything before this
     * method has set mSwipeRefreshLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_home, container, false);

        // MainActivity's toggleAdMobAds decides whether this banner is shown; this fragment only
        // keeps the reference for lifecycle calls.
        mAdView = v.findViewById(R.id.adView);
        ((MainActivity) getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_home));
        ((MainActivity) getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_netInfot);
        ((MainActivity) getActivity()).toggleAdMobAds(mAdView);
        DorsatorLog.d("HomeFragment", "AdCheck: Checking to toggle ads");

        // Assigning this field is what lets refreshData do anything, so it must come before any
        // refresh.
        mSwipeRefreshLayout = v.findViewById(R.id.home_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // getConnection is asked for a new connection reading, tagged
                        // manualRefresh, before the cards are redrawn.
                        FiSpy.getInstance().getConnectionTools().getConnection("manualRefresh");
                        // The spinner is turned on and off around the synchronous refreshData
                        // call, so it hides right away. The update-card fetch and the LTE band
                        // lookup started inside refreshData finish later on their own.
                        mSwipeRefreshLayout.setRefreshing(true);
                        refreshData();
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Update notifications are checked after the redraw, on every manual
                        // refresh.
                        FiSpy.getInstance().checkUpdateNotifications();
                    }
                }
        );

        // Every navigation button replaces main_content and adds the transaction to the back
        // stack, so Back returns here. This one also updates the toolbar title and drawer
        // selection so they match the history screen.
        Button historyLink = (Button) v.findViewById(R.id.history_link);
        historyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryFragment fragment = new HistoryFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.main_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

                ((MainActivity) getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_history));
                ((MainActivity) getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_history);
            }
        });


        // Opens a dialog of dialer-code cards. Each card broadcasts its code to DialerReceiver and
        // then closes the dialog.
        Button dialerLink = (Button) v.findViewById(R.id.dialer_codes_link);
        dialerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the card listeners so that each listener can
                // capture it and dismiss it after sending the broadcast.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with no parent because the view is handed to the dialog through setView
                // below, before show.
                View dialogView = inflater.inflate(R.layout.dialer_code_launcher, null);

                // Each card is paired with a TextView holding its code. The code is read from that
                // TextView when the card is clicked, not when the dialog is built.
                CardView ccd = (CardView) dialogView.findViewById(R.id.dialer_code_link_sprint);
                ccd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Explicit intent to DialerReceiver with the CALL_DIALER action. The dial
                        // extra carries the TextView's CharSequence as it is, not a String copy.
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_sprint)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                // The remaining cards repeat this pattern exactly and differ only in the card id
                // and the code TextView id they read.
                CardView ccd1 = (CardView) dialogView.findViewById(R.id.dialer_code_link_tmobile);
                ccd1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_tmobile)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd2 = (CardView) dialogView.findViewById(R.id.dialer_code_link_uscell);
                ccd2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_uscell)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd3 = (CardView) dialogView.findViewById(R.id.dialer_code_link_next);
                ccd3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_next)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd4 = (CardView) dialogView.findViewById(R.id.dialer_code_link_auto);
                ccd4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_auto)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd5 = (CardView) dialogView.findViewById(R.id.dialer_code_link_repair);
                ccd5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_repair)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd6 = (CardView) dialogView.findViewById(R.id.dialer_code_link_info);
                ccd6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_info)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd7 = (CardView) dialogView.findViewById(R.id.dialer_code_link_checkin);
                ccd7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_checkin)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd8 = (CardView) dialogView.findViewById(R.id.dialer_code_link_roam);
                ccd8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_roam)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd9 = (CardView) dialogView.findViewById(R.id.dialer_code_link_simswitch);
                ccd9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_simswitch)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                CardView ccd10 = (CardView) dialogView.findViewById(R.id.dialer_code_link_updateprl);
                ccd10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialerReceiver.class);
                        intent.setAction("com.dorsator.fispy.CALL_DIALER");
                        intent.putExtra("dial", ((TextView) dialogView.findViewById(R.id.dialer_code_code_updateprl)).getText());
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });

                // The view must be set before show for the cards to appear inside the dialog.
                dialog.setView(dialogView);
                dialog.show();
            }
        });

        testText = (TextView) v.findViewById(R.id.testText);

        // The backer check runs after the pro check, so a user with both accesses sees "Backer
        // Area". With neither, the layout's default text is kept.
        final Button storeLink = (Button) v.findViewById(R.id.store_link);
        if (FiSpy.getInstance().getAclHelper().hasAccess("pro")) {
            storeLink.setText("Become a Backer!");
        }
        if (FiSpy.getInstance().getAclHelper().hasAccess("backer")) {
            storeLink.setText("Backer Area");
        }

        // Regardless of label, the button always opens StoreFragment in main_content, with Back
        // returning here.
        storeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreFragment fragment = new StoreFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.main_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The link target comes from the community_link string resource and opens through
        // ACTION_VIEW.
        Button joinCommunityLink = (Button) v.findViewById(R.id.join_community_link);
        joinCommunityLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(getResources().getString(R.string.community_link)));
                startActivity(facebookIntent);
            }
        });

        // Opens the resources screen in main_content. Unlike the history button, it leaves the
        // toolbar title and drawer selection unchanged.
        Button usefulResourcesLink = (Button) v.findViewById(R.id.useful_resources_link);
        usefulResourcesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourcesFragment fragment = new ResourcesFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.main_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The FAQ page opens in whatever app handles the web URI.
        Button faqLink = (Button) v.findViewById(R.id.faq_link);
        faqLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://helpdesk.example/faq.html"));
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The isRegistered guard keeps unregister from running for a subscriber that is not
     * registered. Destroying the AdView releases its resources along with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Runs on every resume. It attaches a fresh user listener, which onPause removes, so at most
     * one listener is active at a time. It then logs screen views to Analytics and Firebase
     * Analytics, redraws the cards and resumes the ad.
     */
    @Override
    public void onResume() {
        super.onResume();

        FirebaseUser firebaseUser = FiSpy.getInstance().getFirebaseHelper().getFirebaseUser();
        final FirebaseFirestore db = FiSpy.getInstance().getFirebaseHelper().getFirestore();

        // With no signed-in user or no Firestore instance, no listener is attached and fu keeps
        // whatever it last held, possibly null.
        if (firebaseUser != null && db != null) {
            // Queries users by auth_id equal to the signed-in UID. The snapshot listener fires
            // once with the current result and again on each matching change.
            userListener = db.collection("users")
                    .whereEqualTo("auth_id", firebaseUser.getUid())
                    .addSnapshotListener((query, e) -> {
                        // Errors are only logged. The code below runs only when query is non-null.
                        if (e != null) {
                            Log.d("v1.9.9.6u", "LOOKING FOR User IN FIREBASE A2 = " + e.getMessage());
                        }
                        if (query != null) {
                            Log.d("v1.9.9.6u", "LOOKING FOR User IN FIREBASE B = " + query.getDocuments().size());
                            // With no document, a new one is added holding the UID and default
                            // notification flags. That write fires this listener again with one
                            // document, which then loads fu.
                            if (query.getDocuments().size() == 0) {
                                Log.d("v1.9.9.6u", "NEED TO ADD EMPTY ENTRY FOR USER");

                                Map<String, Object> userData = new HashMap<>();
                                userData.put("auth_id", firebaseUser.getUid());

                                Map<String, Object> notifications = new HashMap<>();
                                notifications.put("fi_referral_1", true);
                                notifications.put("pro_upgrade", true);
                                // dismiss_updates is neither "all" nor the latest update's key
                                // unless that key is exactly this string, so a new user still sees
                                // the current update card.
                                notifications.put("dismiss_updates", "abcde");
                                userData.put("notifications", notifications);

                                // add stores the document under a generated ID. No completion
                                // listener is attached, so a failed write goes unnoticed here.
                                db.collection("users").add(userData);
                            } else if (query.getDocuments().size() == 1) {
                                DocumentSnapshot userDoc = query.getDocuments().get(0);
                                fu = userDoc.toObject(FirestoreUser.class);
                                fu.setKey(userDoc.getId());
                            } else {
                                // With more than one match, fu keeps its previous value.
                                Log.d("v1.9.9.6u", "FOUND TOO MANY USERS");
                            }
                        }
                    });
        }

        // Screen view hit on the default Analytics tracker, sent on each resume.
        Tracker mTracker = FiSpy.getInstance().getDefaultTracker();
        mTracker.setScreenName("HomeFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((MainActivity) getActivity()).getFirebaseAnalytics().logEvent("v_home", new Bundle());
        ((MainActivity) getActivity()).getFirebaseAnalytics().setCurrentScreen(getActivity(), "Home", null);

        // This may run before the user listener has delivered anything, in which case the prompts
        // use their default flags.
        refreshData();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Rebuilds every card from the FiSpy singleton's current and cached connection, remote config
     * and fu. It does nothing until onCreateView has set mSwipeRefreshLayout. It sets listeners
     * afresh on each call, so repeated calls replace rather than stack them.
     */
    public void refreshData() {
        if (mSwipeRefreshLayout != null) {

            final CardView updateCard = (CardView) v.findViewById(R.id.card_update);
            CardView mobileCard = (CardView) v.findViewById(R.id.card_view_mobile);
            CardView proPromptCard = (CardView) v.findViewById(R.id.card_pro_prompt);
            CardView fiPromptCard = (CardView) v.findViewById(R.id.card_fi_prompt);
            Button fiReferralButton = (Button) v.findViewById(R.id.fi_referal_button);

            // Defaults used while fu is null: the referral card stays hidden, the pro prompt is
            // allowed, and "all" keeps the update card hidden.
            Boolean fiReferal = false;
            Boolean proUpgrade = true;
            String dismissUpdates = "all";

            if (fu != null) {
                // Each flag goes through toString and parseBoolean, so a stored Boolean true or
                // the string "true" both count, and any other value reads as false.
                fiReferal = Boolean.parseBoolean(fu.getNotifications().get("fi_referral_1").toString());
                proUpgrade = Boolean.parseBoolean(fu.getNotifications().get("pro_upgrade").toString());
                dismissUpdates = fu.getNotifications().get("dismiss_updates").toString();
            }

            Boolean updateCheck = Boolean.valueOf(FirebaseRemoteConfig.getInstance().getBoolean("global_show_updates"));
            Boolean proCheck = Boolean.valueOf(FirebaseRemoteConfig.getInstance().getBoolean("global_show_home_pro_upgrade"));
            Boolean fiCheck = Boolean.valueOf(FirebaseRemoteConfig.getInstance().getBoolean("global_show_fi_referral"));
            // The referral card needs three things: CommonTools.showFiReferral approving the
            // current network record, the remote config flag, and the user's own flag.
            if (CommonTools.showFiReferral(FiSpy.getInstance().getConnectionTools().getCurrentNetworkRecord())
                    && FirebaseRemoteConfig.getInstance().getBoolean("global_show_fi_referral")
                    && fiReferal) {
                // Clicking the referral button logs fi_referral_1_go and opens the referral link
                // through ACTION_VIEW.
                v.findViewById(R.id.fi_referal_button).setOnClickListener((View updateCheckView) -> {
                    FiSpy.getInstance().getFirebaseAnalytics().logEvent("fi_referral_1_go", new Bundle());
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://g.co/fi/r/REFERRAL_CODE"));
                    startActivity(i);
                });

                // The dotted field path updates only notifications.fi_referral_1 and leaves the
                // other notification keys in the document intact. The local map is changed first,
                // so a refresh before the write completes already reads false.
                v.findViewById(R.id.fi_dismiss).setOnClickListener((dismissView) -> {
                    fu.getNotifications().put("fi_referral_1", false);

                    FiSpy.getInstance().getFirebaseAnalytics().logEvent("fi_referral_1_dismiss", new Bundle());

                    FiSpy.getInstance().getFirebaseHelper().getFirestore()
                            .collection("users").document(fu.getKey()).update("notifications.fi_referral_1", false)
                            .addOnCompleteListener((task) -> {
                                if (task.isSuccessful()) {
                                    Log.d("v1.9.9.6u", "Successfully updated dismiss fi");
                                } else {
                                    Log.e("v1.9.9.6u", "NO Successfully updated dismiss fi");
                                }
                            });

                    // The card is hidden right away, whether or not the Firestore update later
                    // succeeds.
                    fiPromptCard.setVisibility(View.GONE);
                });

                fiPromptCard.setVisibility(View.VISIBLE);
            }

            // Copied into an effectively final local so the lambda below can capture it.
            String finalDismissUpdates = dismissUpdates;
            // One-shot read of updates/latest, repeated on every refresh. The card is changed only
            // when this result comes back.
            FiSpy.getInstance().getFirebaseHelper().getFirestore()
                    .collection("updates").document("latest")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            task.getResult().getData();
                            Map<String, Object> taskData = task.getResult().getData();
                            // The card is touched only when the document has both key and text.
                            // Otherwise it keeps its previous visibility.
                            if (taskData.containsKey("key") && taskData.containsKey("text")) {
                                String updateKey = task.getResult().getData().get("key").toString();
                                String updateText = task.getResult().getData().get("text").toString();

                                // Example: fu has dismiss_updates "abcde" and the latest key is
                                // "k7", so the card shows. After dismissing, dismiss_updates
                                // becomes "k7" and the card stays hidden until a different key is
                                // published. With fu null, or the value "all", it is hidden.
                                if (!finalDismissUpdates.equals("all")
                                        && !updateKey.equals(finalDismissUpdates)
                                        && fu != null) {
                                    updateCard.setVisibility(View.VISIBLE);
                                    // Android N added the flags argument to Html.fromHtml, so
                                    // older versions use the deprecated one-argument form.
                                    // LinkMovementMethod is then set so links in the update text
                                    // respond to taps.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        ((TextView) v.findViewById(R.id.updates_text)).setText(
                                                Html.fromHtml(updateText, Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        //noinspection deprecation
                                        ((TextView) v.findViewById(R.id.updates_text)).setText(Html.fromHtml(updateText));
                                    }
                                    ((TextView) v.findViewById(R.id.updates_text)).setMovementMethod(LinkMovementMethod.getInstance());

                                    // The key is read again from the fetched result when the user
                                    // taps dismiss, which is the key of the update that was shown.
                                    v.findViewById(R.id.update_dismiss).setOnClickListener((dismissUpdateView) -> {
                                        String key = task.getResult().getData().get("key").toString();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("key", key);
                                        FiSpy.getInstance().getFirebaseAnalytics().logEvent("update_dismiss", bundle);

                                        // The local change lets a refresh before the Firestore
                                        // write completes already treat this update as dismissed.
                                        fu.getNotifications().put("dismiss_updates", key);

                                        // Only the nested dismiss_updates field is written. The
                                        // completion result is read and discarded.
                                        FiSpy.getInstance().getFirebaseHelper().getFirestore()
                                                .collection("users").document(fu.getKey()).update("notifications.dismiss_updates", task.getResult().getData().get("key"))
                                                .addOnCompleteListener((internalTask) -> internalTask.isSuccessful());
                                        updateCard.setVisibility(View.GONE);
                                    });
                                } else {
                                    updateCard.setVisibility(View.GONE);
                                }
                            }
                        }

                    });

            // The prompt is reset to hidden on every refresh and then shown only when CommonTools'
            // random boolean comes out true, the user has neither pro nor backer access, and
            // proUpgrade is set. It can therefore appear or vanish between refreshes.
            proPromptCard.setVisibility(View.GONE);
            if (CommonTools.getInstance().getRandomBoolean()
                    && !FiSpy.getInstance().getAclHelper().hasAccess("pro")
                    && !FiSpy.getInstance().getAclHelper().hasAccess("backer")
                    && proUpgrade) {

                proPromptCard.setVisibility(View.VISIBLE);
                proPromptCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FiSpy.getInstance().getFirebaseAnalytics().logEvent("pro_update_click", new Bundle());
                        StoreFragment fragment = new StoreFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.main_content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }

            // A long press opens NeighborsFragment as a dialog tagged with the neighbors title.
            // Returning false leaves the long click unconsumed.
            mobileCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NeighborsFragment neighborsFragment = new NeighborsFragment();
                    neighborsFragment.show(getFragmentManager(), getActivity().getResources().getString(R.string.nav_item_neighbors));
                    return false;
                }
            });

            CardView pendingConnection = (CardView) v.findViewById(R.id.card_view_pending_connection);
            CardView airplaneModeCard = (CardView) v.findViewById(R.id.card_view_airplanemode);
            CardView wifiCard = (CardView) v.findViewById(R.id.card_view_wifi);

            RelativeLayout gorPanelHome = (RelativeLayout) v.findViewById(R.id.gor_on_home_layout);

            // Logs gor_click with from set to home, then opens a store listing through a market:
            // URI.
            v.findViewById(R.id.opinion_suggest_card).setOnClickListener(view -> {
                Bundle bnd = new Bundle();
                bnd.putString("from", "home");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("gor_click", bnd);
                Intent gorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.paidtasks"));
                startActivity(gorIntent);
            });

            // The panel is made visible only when the remote flag is true; this code never hides
            // it.
            if (FiSpy.getInstance().getRemoteConfigHelper().getBoolean("gor_on_home")) {
                gorPanelHome.setVisibility(View.VISIBLE);
            }

            // A non-null SSID shows the Wi-Fi card and hides the pending card; otherwise the Wi-Fi
            // card is hidden.
            if (FiSpy.getInstance().getPresentConnection().getWifiNetwork() != null) {
                TextView wifiSsid = (TextView) v.findViewById(R.id.wifissid);
                String wifiSsidText = "WiFi: " + FiSpy.getInstance().getPresentConnection().getWifiNetwork();
                // The band is appended only when the SSID text does not already name it. "WiFi:
                // Home_5G" stays as it is, while "WiFi: Home" gets the getWifiGHz value in
                // parentheses.
                if (!wifiSsidText.contains("2.4G") && !wifiSsidText.contains("5G")) {
                    wifiSsidText += " (" + FiSpy.getInstance().getPresentConnection().getWifiGHz() + ")";
                }
                wifiSsid.setText(wifiSsidText);
                TextView wifiInfo = (TextView) v.findViewById(R.id.wifiInfo);
                String wifiInfoText = "Frequency: " + FiSpy.getInstance().getPresentConnection().getWifiFrequency() + " MHz";

                // The channel line is added only when a frequency is known, and computeWifiChannel
                // derives the channel.
                if (FiSpy.getInstance().getPresentConnection().getWifiFrequency() != null) {
                    wifiInfoText += "\nChannel: "
                            + FiSpy.getInstance().getPresentConnection().computeWifiChannel();
                }

                wifiInfoText += "\nSignal Strength: " +
                        FiSpy.getInstance().getPresentConnection().getWifiSignalDbm() + " dBm\nSpeed: "
                        + FiSpy.getInstance().getPresentConnection().getWifiSpeed()
                        + " Mbps";

                wifiInfo.setText(wifiInfoText);
                wifiCard.setVisibility(View.VISIBLE);
                pendingConnection.setVisibility(View.GONE);

            } else {
                wifiCard.setVisibility(View.GONE);
            }

            // A known mobile network name fills and shows the mobile card; otherwise the card is
            // hidden below.
            if (FiSpy.getInstance().getPresentConnection().getMobileNetworkName() != null) {
                TextView mobileNetworkTV = (TextView) v.findViewById(R.id.mobile_network);
                final Button moreMobileButton = (Button) v.findViewById(R.id.more_mobile_button);
                final View moreMobileData = v.findViewById(R.id.more_mobile_data);
                // Read as a string and compared to "enabled" for both the status line and the LTE
                // asterisk.
                final String enhanced_lte = FiSpy.getInstance().getStringPreference("enhanced_band_detection");

                final NetworkRecord currentNetworkRecord = FiSpy.getInstance().getConnectionTools().getCurrentNetworkRecord();

                // The stored detection value is located in the values array, and the label at the
                // same index of the label array is shown, so the two arrays must keep the same
                // order.
                final String mccmnc_detection = FiSpy.getInstance().getStringPreference("mccmnc_detection");
                ((TextView) v.findViewById(R.id.network_detection)).setText("Network Detection: "
                        + getResources().getTextArray(R.array.mccmnc_detection_array)[
                        Arrays.asList(getResources().getTextArray(R.array.mccmnc_detection_array_values)).indexOf(mccmnc_detection)]
                );

                // Both settings buttons open PreferencesFragment with different back-stack names,
                // and they update the toolbar title and drawer selection to settings.
                Button navToSettingsPreferenceScreen = (Button) v.findViewById(R.id.network_detection_button);
                navToSettingsPreferenceScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesFragment preferencesLTE = new PreferencesFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.main_content, preferencesLTE);
                        transaction.addToBackStack("networkDetectionPreference");
                        transaction.commit();

                        ((MainActivity) getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_settings));
                        ((MainActivity) getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_settings);
                    }
                });
                ((TextView) v.findViewById(R.id.enhanced_lte)).setText("Enhanced LTE Detection: " + Boolean.valueOf(enhanced_lte.equals("enabled")).toString());

                // Same as the network-detection button except for the back-stack name
                // enhancedLtePreference.
                Button navToSettingsPreferenceScreen2 = (Button) v.findViewById(R.id.enhanced_lte_button);
                navToSettingsPreferenceScreen2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesFragment preferencesLTE = new PreferencesFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.main_content, preferencesLTE);
                        transaction.addToBackStack("enhancedLtePreference");
                        transaction.commit();

                        ((MainActivity) getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_settings));
                        ((MainActivity) getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_settings);
                    }
                });

                Button reportNetworkButton = (Button) v.findViewById(R.id.report_network_button);
                // Inside this listener, v is the tapped button, not the fragment's root field. The
                // callbacks reach the coordinatorLayout through that button's root view.
                reportNetworkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Send Network Info");
                        builder.setMessage("This will send your anonymous network info along with your current network detection setting.  This information is helpful for us to build the detection capabilities of Signal Spy.  You can also include a message below.");

                        final EditText input = new EditText(getActivity());
                        // Text input flagged for long messages; the message is optional and may be
                        // sent empty.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                        builder.setView(input);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // reportNetwork receives the typed message and two callbacks, one
                                // for success and one for failure.
                                FiSpy.getInstance().getConnectionTools().reportNetwork(input.getText().toString(), new GenericCallback() {
                                    @Override
                                    public void run() {
                                        // Every step of the lookup is checked for null before the
                                        // success Snackbar is built.
                                        if (v != null
                                                && v.getRootView() != null
                                                && v.getRootView().findViewById(R.id.coordinatorLayout) != null) {
                                            Snackbar snackbar = Snackbar.make(v.getRootView().findViewById(R.id.coordinatorLayout), "Network Information Sent", Snackbar.LENGTH_SHORT);
                                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_primary2));
                                            snackbar.show();
                                        }
                                    }
                                }, new GenericCallback() {
                                    @Override
                                    public void run() {
                                        // The failure Snackbar uses the same lookup without the
                                        // null checks and the same background colour as the
                                        // success one.
                                        Snackbar snackbar = Snackbar.make(v.getRootView().findViewById(R.id.coordinatorLayout), "Error Sending Network Information", Snackbar.LENGTH_SHORT);
                                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_primary2));
                                        snackbar.show();
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                });


                // Each detection mode hides one line. For example, "simOperator" shows the derived
                // and network lines and hides the sim line, while "subscriberId" hides the derived
                // line. The network and sim lines are also hidden when there is no current network
                // record.
                if (mccmnc_detection.equals("subscriberId")) {
                    v.findViewById(R.id.derived_data).setVisibility(View.GONE);
                } else {
                    ((TextView) v.findViewById(R.id.derived_data)).setText("Derived Operator: " + FiSpy.getInstance().getPresentConnection().getMobileNetworkName()
                            + " (" + FiSpy.getInstance().getPresentConnection().getMobileNetworkId() + ")");

                }

                if (mccmnc_detection.equals("networkOperator") || currentNetworkRecord == null) {
                    v.findViewById(R.id.network_data).setVisibility(View.GONE);
                } else {
                    ((TextView) v.findViewById(R.id.network_data)).setText("Network Operator: " + currentNetworkRecord.getName()
                            + " (" + currentNetworkRecord.getOperator() + ")");

                }

                if (mccmnc_detection.equals("simOperator") || currentNetworkRecord == null) {
                    v.findViewById(R.id.sim_data).setVisibility(View.GONE);
                } else {
                    ((TextView) v.findViewById(R.id.sim_data)).setText("Sim Operator: " + currentNetworkRecord.getSimName() + " ("
                            + currentNetworkRecord.getSimOperator() + ")");
                }

                // With no record, the roaming line keeps whatever text it last had.
                if (currentNetworkRecord != null) {
                    ((TextView) v.findViewById(R.id.is_roaming)).setText("Roaming: " + currentNetworkRecord.getIsRoaming());
                }

                // Toggles the extra mobile details and switches the button label between the more
                // and less strings.
                moreMobileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreMobileData.getVisibility() == View.VISIBLE) {
                            moreMobileData.setVisibility(View.GONE);
                            moreMobileButton.setText(getResources().getString(R.string.more));
                        } else {
                            moreMobileData.setVisibility(View.VISIBLE);
                            moreMobileButton.setText(getResources().getString(R.string.less));
                        }


                    }
                });
                String mobileNetwork = "Carrier: " + FiSpy.getInstance().getPresentConnection().getMobileNetworkName()
                        + " (" + FiSpy.getInstance().getPresentConnection().getMobileNetworkId() + ")";
                mobileNetworkTV.setText(mobileNetwork);

                ImageView mobileNetworkImage = (ImageView) v.findViewById(R.id.home_mobile_network);
                // The icon name is looked up as a drawable by name. getIdentifier returns 0 when
                // no such resource exists.
                String fullSizeIcon = FiSpy.getInstance().getPresentConnection().getFullSizeIcon();
                int resId;
                try {
                    resId = getResources().getIdentifier(fullSizeIcon, "drawable", getActivity().getPackageName());
                } catch (Exception e) {
                    resId = R.drawable.ic_full_size_unknown;
                }
                // A non-zero id uses the bundled drawable. Otherwise, on Android M and later, a
                // resolved Firebase operator lets IconsHelper supply an Icon by the same name. In
                // every other case the unknown icon is shown.
                if (resId != 0) {
                    mobileNetworkImage.setImageResource(resId);
                } else if (resId == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && FiSpy.getInstance().getPresentConnection().getFirebaseNetworkOperator() != null
                            && FiSpy.getInstance().getPresentConnection().getFirebaseNetworkOperator().isResolved()) {
                        Icon ic = FiSpy.getInstance().getIconsHelper().getFbIcon(fullSizeIcon);
                        if (ic != null) {
                            mobileNetworkImage.setImageIcon(ic);
                        } else {
                            mobileNetworkImage.setImageResource(R.drawable.ic_full_size_unknown);
                        }
                    } else {
                        mobileNetworkImage.setImageResource(R.drawable.ic_full_size_unknown);
                    }
                } else {
                    mobileNetworkImage.setImageResource(resId);
                }


                TextView dataInfo = (TextView) v.findViewById(R.id.dataInfo);
                String dataInfoText = "Technology: " + FiSpy.getInstance().getPresentConnection().getMobileSignalType();
                // On LTE, a disabled enhanced detection adds an asterisk after the technology and
                // shows the notice. The Band and GCI lines follow.
                if (FiSpy.getInstance().getConnectionTools().networkType().equals("LTE")) {
                    if (!enhanced_lte.equals("enabled")) {
                        v.findViewById(R.id.enhanced_lte_notice).setVisibility(View.VISIBLE);
                        dataInfoText += "*";
                    }
                    // Placeholder line, replaced once the LTE band lookup finishes
                    dataInfoText += "\nBand: -";

                    dataInfoText += "\nGCI: "
                            + FiSpy.getInstance().getConnectionTools().getGCI();
                }

                // Prefers the present signal reading, falls back to the cached connection, and
                // shows the pending string when neither has a value.
                String signalStrength = getString(R.string.pending_signal);
                if (FiSpy.getInstance().getPresentConnection().getMobileSignalDbm() != null) {
                    signalStrength = FiSpy.getInstance().getPresentConnection().getMobileSignalDbm().toString() + " dBm";
                } else if (FiSpy.getInstance().getCachedConnection().getMobileSignalDbm() != null) {
                    signalStrength = FiSpy.getInstance().getCachedConnection().getMobileSignalDbm().toString() + " dBm";
                }
                dataInfoText += "\nSignal Strength: " + signalStrength;

                dataInfo.setText(dataInfoText);

                if (FiSpy.getInstance().getConnectionTools().networkType().equals("LTE")) {
                    final TextView finalDataInfo = dataInfo;
                    // The band lookup is asynchronous and rewrites only the band line of the text
                    // set just above.
                    FiSpy.getInstance().getLteConnectionTools().getLteBand(new LteConnectionTools.LteBandListener() {
                        @Override
                        public void onFinished(LteConnectionTools.LteBandDetails lteBandDetails) {
                            // The type is checked again in the callback, so the text is not
                            // changed if the network left LTE during the lookup.
                            if (FiSpy.getInstance().getConnectionTools().networkType().equals("LTE")) {
                                String[] dataLines = finalDataInfo.getText().toString().split("\n");
                                dataLines[1] = "Band: " + (lteBandDetails == null ? "-" : lteBandDetails.toString());
                                String joined = TextUtils.join("\n", dataLines);
                                finalDataInfo.setText(joined);
                            }
                        }
                    });
                }


                // Now the fun stuff for unknown operator detection
                if (FiSpy.getInstance().getPresentConnection().getMobileNetworkName() != null
                        && FiSpy.getInstance().getPresentConnection().getMobileNetworkName().equals("Unknown Network")) {
                    ((TextView) v.findViewById(R.id.home_unknown_operator_message)).setText("This network has been anonymously added to our list of requested networks. Please check back shortly.");

                    // The unknown-operator card is shown only for the exact name "Unknown
                    // Network", with a fixed message.
                    v.findViewById(R.id.card_view_unknown_operator).setVisibility(View.VISIBLE);

                } else {
                    v.findViewById(R.id.card_view_unknown_operator).setVisibility(View.GONE);
                }

                // Real mobile data hides both the airplane-mode card and the pending card.
                mobileCard.setVisibility(View.VISIBLE);
                airplaneModeCard.setVisibility(View.GONE);
                pendingConnection.setVisibility(View.GONE);

            } else {
                mobileCard.setVisibility(View.GONE);
            }

            // Checked last, so airplane mode overrides the cards above, hiding the mobile and
            // pending cards even if they were just shown.
            if (FiSpy.getInstance().getPresentConnection().getAirplaneMode()) {
                airplaneModeCard.setVisibility(View.VISIBLE);
                pendingConnection.setVisibility(View.GONE);
                mobileCard.setVisibility(View.GONE);
            }

            TextView lastUpdated = (TextView) v.findViewById(R.id.lastUpdated);
            // Printed in the locale's short date-time style with Joda-Time.
            String formatted = DateTimeFormat.shortDateTime().print(FiSpy.getInstance().getPresentConnection().getLastUpdated());
            lastUpdated.setText("(Last Updated: " + formatted + ")");

        }
    }

    /**
     * Removing the listener and clearing the field means the next onResume attaches a single new
     * one instead of adding a duplicate. The ad is paused before the superclass call.
     */
    @Override
    public void onPause() {
        if (userListener != null) {
            userListener.remove();
            userListener = null;
        }

        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs the request and result codes, then passes them to the superclass unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DorsatorLog.d(TAG, "vpnTestFragment: onActivityResult Request Code = " + requestCode + "(92134) / Result Code == " + resultCode + " (82134)");
        super.onActivityResult(requestCode, resultCode, data);
    }

}
