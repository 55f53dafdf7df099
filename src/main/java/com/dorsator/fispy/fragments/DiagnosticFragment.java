/*
 * Shows a diagnostics screen with the estimated time of the last boot and the Wi-Fi sleep policy,
 * and lets the user mail a screenshot of that screen together with a logcat dump. onCreateView
 * fills in the two values. onViewCreated then wires two buttons that share one logcat file in the
 * cache directory. The send button writes a PNG of the scroll view and the log into the cache's
 * diagnostics folder, turns both into FileProvider URIs and opens a mail chooser through email;
 * the reset button deletes that log and recreates it empty. onResume reports a screen view to
 * Google Analytics and Firebase each time the screen comes back to the foreground.
 */
package com.dorsator.fispy.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.R;
import com.dorsator.fispy.helpers.CommonTools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DiagnosticFragment extends Fragment {
    /**
     * Used as the Google Analytics screen name in onResume.
     */
    public static String TAG = "DiagnosticFragment";
    private View v;
    private RelativeLayout dialerOptionsLayout;
    /**
     * Fixed-size list built by Arrays.asList over the dialer_codes string array, so add or remove
     * on it throws UnsupportedOperationException.
     */
    private List<String> dialerCodeArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the host's action bar.
        setHasOptionsMenu(false);
        dialerCodeArray = Arrays.asList(getResources().getStringArray(R.array.dialer_codes));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view hit is sent on every resume, so coming back from the mail chooser counts
        // as another view.
        FiSpy application = FiSpy.getInstance();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((MainActivity) getActivity()).getFirebaseAnalytics().logEvent(
                "v_diagnostics",
                new Bundle()
        );

        ((MainActivity) getActivity()).getFirebaseAnalytics().setCurrentScreen(getActivity(), "Diagnostics", null /* class override */);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_diagnostic, container, false);

        TextView lastBootValue = (TextView) v.findViewById(R.id.last_boot_value);
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so subtracting it
        // from now gives the boot time; for example, 7,200,000 ms of uptime read at 10:00 shows
        // 08:00.
        DateTime lastBootDate = (new DateTime()).minus(SystemClock.elapsedRealtime());
        // hh together with a gives a 12-hour clock such as 08:00:00 PM; the value is computed once
        // per view creation and is not refreshed while shown.
        lastBootValue.setText(DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss a" ).print(lastBootDate));

        TextView wifiSleepValue = (TextView) v.findViewById(R.id.wifi_sleep_value);
        // When the setting is absent this falls back to WIFI_SLEEP_POLICY_DEFAULT, which the chain
        // below shows as Screen Off.
        int wifi_sleep_policy = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);

        // Any other value leaves whatever text the layout set.
        if(wifi_sleep_policy == Settings.Global.WIFI_SLEEP_POLICY_DEFAULT)
            wifiSleepValue.setText("Screen Off");
        else if(wifi_sleep_policy == Settings.Global.WIFI_SLEEP_POLICY_NEVER)
            wifiSleepValue.setText("Never");
        else if(wifi_sleep_policy == Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED)
            wifiSleepValue.setText("Never (on AC)");

        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button diagnosticInfoButton = (Button) view.findViewById(R.id.send_diagnostic_info);

        // Final so that both click listeners share the same path; nothing is created on disk here.
        final File logcatFile = new File(getContext().getCacheDir(), "diagnostics/diagnostic_logcat.txt");

        diagnosticInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> fileNames = new ArrayList<>();

                ScrollView layout =(ScrollView)view.findViewById(R.id.diagnostic_scrollview);
                // The bitmap is sized to the scroll view's single child, which is the full content
                // height rather than the visible window.
                Bitmap capture = CommonTools.getBitmapFromView(layout, layout.getChildAt(0).getHeight(), layout.getChildAt(0).getWidth());

                File pictureFile = new File(getContext().getCacheDir(), "diagnostics/diagnostic_screenshot.png");
                // createNewFile does not make missing folders, so the diagnostics directory is
                // made first; without it createNewFile throws IOException.
                CommonTools.createParentDirectories(pictureFile);

                try{
                    // createNewFile returns false for an existing file, which does no harm because
                    // FileOutputStream truncates it; PNG is lossless, so the quality value of 100
                    // is ignored.
                    pictureFile.createNewFile();
                    FileOutputStream oStream = new FileOutputStream(pictureFile);
                    capture.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                    oStream.flush();
                    oStream.close();
                }
                catch(FileNotFoundException e) {
                    // A failed write is only logged, and the screenshot URI is still attached
                    // below.
                    e.printStackTrace();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }

                // The logcat file gets the same parent-folder step as the screenshot.
                CommonTools.createParentDirectories(logcatFile);
                try {
                    logcatFile.createNewFile();
                    // exec starts logcat as a separate process and returns without waiting for it;
                    // -d makes it write what the log holds and exit.
                    Runtime.getRuntime().exec("logcat -d -f " + logcatFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // getUriForFile throws IllegalArgumentException for a file outside the paths
                // configured for this authority; both files sit in the same cache folder.
                fileNames.add(FileProvider.getUriForFile(DiagnosticFragment.this.getActivity(), "com.dorsator.fispy.fileprovider", pictureFile));
                fileNames.add(FileProvider.getUriForFile(DiagnosticFragment.this.getActivity(), "com.dorsator.fispy.fileprovider", logcatFile));
                // CC is passed as an empty string, so the CC extra holds one empty entry.
                email(DiagnosticFragment.this.getActivity(), "support@diagnostics.example", "", "Diagnostic Info", fileNames);
            }
        });
        Button reset = (Button) view.findViewById(R.id.reset_diagnostic_info);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete returns false when the file does not exist, for example if send was never
                // pressed; that case shows the error snackbar and creates no empty file.
                boolean deleted = logcatFile.delete();
                if(deleted) {
                    Snackbar snackbar = Snackbar.make(view, "Diagnostic Info Reset", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_secondary_text));
                    snackbar.show();

                    // Recreates an empty log so the path exists again after a reset.
                    CommonTools.createParentDirectories(logcatFile);
                    try {
                        logcatFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(view, "Error Resetting Diagnostic Info", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_secondary_text));
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Runs cmd and returns all of its standard output as one string. The \\A delimiter matches
     * only at the start of input, so next reads the whole stream, and an empty stream yields "".
     * try-with-resources closes the Scanner, and finally destroys the process even if reading
     * threw.
     */
    public static String execCmd(String cmd) throws java.io.IOException {
        Process process = Runtime.getRuntime().exec(cmd);
        try (java.util.Scanner s = new java.util.Scanner(process.getInputStream()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        } finally {
            process.destroy();
        }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap; note the parameters come height first while
     * createBitmap takes width first. At 4 bytes per pixel, a 1080 by 5000 view needs about 21.6
     * MB. The background drawable, or plain white when there is none, is painted before the view
     * draws itself.
     */
    public Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        // View background, white if none
        Drawable bgDrawable =view.getBackground();

        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Sends one recipient and one CC entry as single-element arrays and the attachments as
     * EXTRA_STREAM, then always goes through a chooser titled Send mail.
     */
    public static void email(Context context, String emailTo, String emailCC, String subject, ArrayList<Uri> attachments) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailCC});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only when this fragment is registered.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Nothing extra is saved or restored; the shown values are recomputed in onCreateView.
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
