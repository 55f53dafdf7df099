/*
 * Shows per-app data usage for a chosen date range in a swipe-refreshable list. onResume calls
 * showDataUsage, which checks the API level and usage access, then either shows an inactive
 * message or enables the options menu and calls showUsage. showUsage turns the stored start and
 * end day fields into a range, queries DataUsageService.DataUsageDetails, and fills the header
 * text and adapter in its callback. The date picker writes new range fields through onDateSet, and
 * a swipe reruns the same query through updateList.
 */
package com.dorsator.fispy.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.R;
import com.dorsator.fispy.adapters.DataUsageAdapter;
import com.dorsator.fispy.data.DataUsageDetailTotals;
import com.dorsator.fispy.helpers.CommonTools;
import com.dorsator.fispy.helpers.DataUsageHelper;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.helpers.RecyclerViewEmptySupport;
import com.dorsator.fispy.services.DataUsageService;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class DataUsageFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Used as the log tag and as the analytics screen name in onResume.
     */
    public static String TAG = "DataUsageFragment";
    private View rootView;
    /**
     * Start day of the range in Calendar terms, so monthOfYear is zero-based and 0 is January;
     * onCreate and onDateSet write it, showUsage reads it.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * End day of the range, with the same conventions as the start fields.
     */
    int yearEnd;
    int monthOfYearEnd;
    int dayOfMonthEnd;

    /**
     * Turns the spinner on before reloading; showUsage's callback turns it off.
     */
    private void updateList(){
        mSwipeRefreshLayout.setRefreshing(true);
        showUsage();
    }

    /**
     * Bounds built by the last showUsage call, which its callback reads to label the total.
     */
    private Date startDateLocal;
    private Date endDateLocal;
    private TextView dataUsageDateText;
    private DataUsageAdapter mAdapter;
    private RecyclerViewEmptySupport mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ends of the range start at today, so the first load covers a single day.
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        monthOfYear = now.get(Calendar.MONTH);
        dayOfMonth = now.get(Calendar.DAY_OF_MONTH);

        yearEnd = now.get(Calendar.YEAR);
        monthOfYearEnd = now.get(Calendar.MONTH);
        dayOfMonthEnd = now.get(Calendar.DAY_OF_MONTH);

        // The menu stays hidden until showDataUsage confirms usage access and calls
        // setHasOptionsMenu(true).
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.data_usage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.data_usage_cal:

                // Custom ranges need the advancedDataUsage entry, and without it the upgrade
                // dialog is shown instead. The picker opens on today, and because this fragment is
                // its listener the chosen range arrives in onDateSet.
                if(FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")) {
                    Calendar cal = Calendar.getInstance();
                    int currentYear = cal.get(Calendar.YEAR);
                    int currentMonth = cal.get(Calendar.MONTH);
                    int currentDay = cal.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            this,
                            currentYear,
                            currentMonth,
                            currentDay
                    );
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                }
                else{
                    ((MainActivity) getActivity()).showUpdateDialog("Choose Date(s)", "Please upgrade to Pro if you would like to choose specific dates to view, in addition to other features","Visit Store", "No Thank You");
                }

                return true;
            case R.id.data_usage_sort_size:

                if(FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")) {
                    // Switching from another sort type, or pressing again while sorted ascending
                    // by size, calls sortBySize(false); a press while already on size and not
                    // ascending calls the no-argument sortBySize, so repeated presses alternate
                    // between the two calls.
                    if(mAdapter != null && !mAdapter.getSortType().equals("size")) {
                        mAdapter.sortBySize(false);
                    } else if (mAdapter != null && mAdapter.isSortAsc() && mAdapter.getSortType().equals("size") ) {
                        mAdapter.sortBySize(false);
                    } else {
                        mAdapter.sortBySize();
                    }
                } else {
                    ((MainActivity) getActivity()).showUpdateDialog("Sort by Size", "Please upgrade to Pro if you would like to sort by size, in addition to other features","Visit Store", "No Thank You");
                }
                return true;
            case R.id.data_usage_sort_name:
                // Same alternation for name: sortByName(false) is used only when the list is
                // already sorted ascending by name. This item has no access check.
                if(mAdapter.isSortAsc() && mAdapter.getSortType().equals("name")) {
                    mAdapter.sortByName(false);
                } else {
                    mAdapter.sortByName();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDataUsage(){
        // noti stays 1, meaning the inactive layout is shown, unless the device runs API 23 or
        // higher and usage access is granted, which sets it to 0.
        int noti = 1;
        String notiText = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DataUsageService.hasDataUsageAccess()) {
                FiSpy.getInstance().getFirebaseAnalytics().setUserProperty("data_usage", "true");
                noti = 0;
            }
            else {
                notiText = "You need to give Signal Spy access to Usage Stats to use this feature.";
                // The button is shown only in this branch, where opening the usage access settings
                // screen can grant the access.
                Button dataUsageInactiveSettings = (Button) rootView.findViewById(R.id.data_usage_inactive_settings_button);
                dataUsageInactiveSettings.setVisibility(View.VISIBLE);
                dataUsageInactiveSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                });
                FiSpy.getInstance().getFirebaseAnalytics().setUserProperty("data_usage", "false");
            }
        }
        else{
            FiSpy.getInstance().getFirebaseAnalytics().setUserProperty("data_usage", "false");
            notiText = "You must have Android Marshmallow or higher to use this feature.";
            Button dataUsageInactiveSettings = (Button) rootView.findViewById(R.id.data_usage_inactive_settings_button);
            dataUsageInactiveSettings.setVisibility(View.GONE);
        }

        if(noti != 0){
            rootView.findViewById(R.id.data_usage_active_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.data_usage_inactive_layout).setVisibility(View.VISIBLE);
            TextView dataUsageInactiveView = (TextView) rootView.findViewById(R.id.data_usage_inactive_reason);
            dataUsageInactiveView.setText(notiText);
        }
        else{
            rootView.findViewById(R.id.data_usage_inactive_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.data_usage_active_layout).setVisibility(View.VISIBLE);
            // Sort and date items become available only once usage can be read.
            setHasOptionsMenu(true);
            DorsatorLog.d(TAG, "showingusage in showdatausage");
            showUsage();
        }
        // Runs on every call, whichever layout was chosen.
        FiSpy.getInstance().checkStartDataUsageMonitor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_data_usage, container, false);

        dataUsageDateText = (TextView)  rootView.findViewById(R.id.data_usage_date_text);

        mRecyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.data_usage_list);
        mRecyclerView.setHasFixedSize(true);
        // The adapter is created here but attached to the RecyclerView only in showUsage's
        // callback, after data has loaded.
        mAdapter = DataUsageAdapter.newInstance();

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.data_usage_list_empty));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.data_usage_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });
        // The spinner is switched on before any load, and only showUsage's callback switches it
        // off.
        mSwipeRefreshLayout.setRefreshing(true);

        // The host activity decides whether ads show. These casts require the fragment to be
        // attached to a MainActivity.
        mAdView = (AdView) rootView.findViewById(R.id.adView);

        ((MainActivity) getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_data_usage));
        ((MainActivity) getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_data_usage);

        ((MainActivity) getActivity()).toggleAdMobAds(mAdView);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Checking again on each resume lets the screen switch to the active layout when the user
        // returns from granting usage access.
        showDataUsage();

        // Records a screen view under TAG, then logs the matching Firebase event and screen name.
        Tracker t = FiSpy.getInstance().getDefaultTracker();
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        ((MainActivity) getActivity()).getFirebaseAnalytics().logEvent("v_data_usage", new Bundle());
        ((MainActivity) getActivity()).getFirebaseAnalytics().setCurrentScreen(getActivity(), "Data", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only when this fragment is currently registered with the default bus.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void showUsage(){
        Calendar cal = Calendar.getInstance();
        // Sets the start to 00:00:00 on the start day and the end to 23:59:59 on the end day.
        // Calendar.set leaves the millisecond field at its current value before the CommonTools
        // day helpers receive these dates.
        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        startDateLocal = cal.getTime();
        cal.set(yearEnd, monthOfYearEnd, dayOfMonthEnd, 23, 59, 59);
        endDateLocal = cal.getTime();

        // Both bounds are formatted with FiSpy.DATE_FORMAT_WTZ and passed as strings to execute.
        String startTime = FiSpy.DATE_FORMAT_WTZ.format(CommonTools.getStartOfDay(startDateLocal));
        String endTime = FiSpy.DATE_FORMAT_WTZ.format(CommonTools.getEndOfDay(endDateLocal));

        // The result comes back through onPostExecute. A null total shows an error message, and
        // the list is left as it was.
        new DataUsageService.DataUsageDetails(new DataUsageService.OnDatausageDetailsCallback() {
            @Override
            public void onPostExecute(DataUsageDetailTotals dataUsageDetailTotals) {
                if(dataUsageDetailTotals != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
                    String startToEnd = "";

                    // Compares both bounds as strings printed by FiSpy.DATE_FORMAT_DF. Equal
                    // strings give the one-day label "on M/d/yy", and the default range from
                    // onCreate takes this path because both ends fall on today; otherwise the
                    // label names both ends.
                    if(FiSpy.DATE_FORMAT_DF.print(new DateTime(startDateLocal)).equals(FiSpy.DATE_FORMAT_DF.print(new DateTime(endDateLocal)))){
                        startToEnd = "on " + sdf.format(startDateLocal);
                    } else {
                        startToEnd = " from " + sdf.format(startDateLocal) + " to " + sdf.format(endDateLocal);
                    }
                    // The header joins the total from DataUsageHelper.formatInMB with the range
                    // label.
                    dataUsageDateText.setText(DataUsageHelper.formatInMB(dataUsageDetailTotals.getTotalBytes()) + "MB used " + startToEnd);
                    mAdapter.loadInitialDataUsage(dataUsageDetailTotals.getAppDataUsageSummariesAsList());
                    // Until the first successful result, the list has no adapter.
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    dataUsageDateText.setText("There was an error retrieving usage details");
                }
                // Called in both branches, so the spinner stops once a query completes.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).execute(startTime, endTime);

    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStartR, int monthOfYearStartR, int dayOfMonthStartR,
                          int yearEndR, int monthOfYearEndR, int dayOfMonthEndR) {
        mSwipeRefreshLayout.setRefreshing(true);
        // Values are stored as the picker reports them, and showUsage passes these months straight
        // to Calendar.set. All six fields must be assigned before showUsage reads them.
        year = yearStartR;
        monthOfYear = monthOfYearStartR;
        dayOfMonth = dayOfMonthStartR;

        yearEnd = yearEndR;
        monthOfYearEnd = monthOfYearEndR;
        dayOfMonthEnd = dayOfMonthEndR;

        DorsatorLog.d(TAG,"showingusage in onDateSet");
        showUsage();
    }
}
