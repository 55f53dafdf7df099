/*
 * Watches mobile data usage through NetworkStatsManager and enforces a daily data-saver limit
 * stored on the FiSpy application object. onCreate registers one receiver for four actions and
 * then calls checkStartDataUsageMonitor. That method either starts a checker (per-subscriber usage
 * callbacks on N and above, a repeating alarm below N) or stops it when usage access or the ACL is
 * missing. Each check resets an expired limit record and runs CurrentDataSummary, which sums usage
 * in the background, then sets the warning and limit flags and may start the VPN or swap
 * notifications. The notification actions snooze or cancel the saver, and DataUsageDetails hands a
 * per-app breakdown to a caller's callback.
 */
package com.dorsator.fispy.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.Acl;
import com.dorsator.fispy.data.AppDataUsageDetail;
import com.dorsator.fispy.data.AppDataUsageSummary;
import com.dorsator.fispy.data.AppInfo;
import com.dorsator.fispy.data.DataSaverLimit;
import com.dorsator.fispy.data.DataUsageDetailTotals;
import com.dorsator.fispy.data.DataUsageDetail;
import com.dorsator.fispy.data.DataUsageSummaryTotals;
import com.dorsator.fispy.helpers.CommonTools;
import com.dorsator.fispy.helpers.DataUsageHelper;
import com.dorsator.fispy.helpers.FirebaseHelper;
import com.dorsator.fispy.helpers.DorsatorLog;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * A bound service whose binder hands out this same instance, so the checker state in its fields
 * exists once per service instance and lasts only as long as it does.
 */
public class DataUsageService extends Service{

    private static final String TAG = "DataUsageService";

    /**
     * Returned from every onBind call; its getService gives callers direct access to this
     * instance's methods.
     */
    private final IBinder mBinder = new DataUsageServiceBinder();

    private AlarmManager alarmManager;
    /**
     * Built once in onCreate; it broadcasts ACTION_DATA_USAGE_CHECKER back to this service's own
     * receiver, and the same object is passed to setRepeating and to cancel so both act on one
     * alarm.
     */
    private PendingIntent dataUsageCheckPendingIntent;
    /**
     * Null below M, so every use is guarded by a null check.
     */
    private NetworkStatsManager mNetstatsManager;
    /**
     * Request code for the checker PendingIntent; keeping it fixed makes repeated getBroadcast
     * calls resolve to the same PendingIntent.
     */
    private int DATA_USAGE_CHECK_ALARM_ID = 1019;
    /**
     * In seconds; startDataUsageChecker multiplies it by 1000, giving a 60000 ms alarm period.
     */
    private int DATA_USAGE_CHECK_REFRESH_INTERVAL = 60;

    /**
     * These four actions are the only ones the receiver is registered for; they come from the
     * checker alarm or from notification buttons.
     */
    public static final String ACTION_DATA_USAGE_CHECKER = "com.dorsator.fispy.DATA_USAGE_CHECKER";
    public static final String ACTION_SNOOZE_DATA_SAVER = "com.dorsator.fispy.SNOOZE_DATA_SAVER";
    public static final String ACTION_CANCEL_DATA_SAVER_TODAY = "com.dorsator.fispy.CANCEL_DATA_SAVER_TODAY";
    public static final String ACTION_CANCEL_DATA_SAVER_WARNING = "com.dorsator.fispy.CANCEL_DATA_SAVER_WARNING";

    /**
     * Set by startDataUsageChecker and cleared by stopDataUsageChecker; checkStartDataUsageMonitor
     * reads it to choose between starting the checker and topping up its callbacks.
     */
    private boolean dataUsageCheckerRunning = false;
    private DateTime dataUsageCheckerLastChecked = null;
    /**
     * Holds 0 until startDataUsageChecker runs; only the CALLBACK value lets
     * checkStartDataUsageMonitor register callbacks for newly active subscribers.
     */
    private int dataUsageCheckerMethod;
    private int DATA_USAGE_CHECKER_METHOD_CALLBACK = 1;
    private int DATA_USAGE_CHECKER_METHOD_ALARM = 2;
    /**
     * Keyed by subscriber id; the key set tells which subscribers already have a callback, and
     * stopDataUsageChecker unregisters every value and then clears the map.
     */
    private Map<String, NetworkStatsManager.UsageCallback> networkUsageCallbacks = new HashMap<>();
    /**
     * Passed as the threshold bytes to registerUsageCallback, which is 2.5 × 1024 × 1024 bytes.
     */
    private Long networkUsageCallbackThreshold = 2621440L; //2.5MB

    /**
     * Results of getDataSaverStatus; NONE stops enableDataSaverWarning from replacing the standard
     * notification.
     */
    public static final int DATA_SAVER_SHOW_NONE = 0;
    public static final int DATA_SAVER_SHOW_WARNING = 1;
    public static final int DATA_SAVER_SHOW_LIMIT = 2;

    private boolean hasDataUsageAccess = false;

    @Override
    public void onCreate() {

        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        mNetstatsManager = getNetstatsManager();
        hasDataUsageAccess = getHasDataUsageAccess();
        Intent dataUsageCheckerIntent = new Intent(ACTION_DATA_USAGE_CHECKER);

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases, and
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent while replacing its
        // extras.
        dataUsageCheckPendingIntent = PendingIntent.getBroadcast(this, DATA_USAGE_CHECK_ALARM_ID, dataUsageCheckerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        IntentFilter dataUsageme = new IntentFilter();

        dataUsageme.addAction(ACTION_DATA_USAGE_CHECKER);
        dataUsageme.addAction(ACTION_SNOOZE_DATA_SAVER);
        dataUsageme.addAction(ACTION_CANCEL_DATA_SAVER_TODAY);
        dataUsageme.addAction(ACTION_CANCEL_DATA_SAVER_WARNING);

        // From Tiramisu on, a runtime receiver states whether it is exported;
        // RECEIVER_NOT_EXPORTED means only this app can deliver these actions to it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(dataUsageReceiver, dataUsageme, Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            registerReceiver(dataUsageReceiver, dataUsageme);
        }
        super.onCreate();

        // Runs after the receiver is registered, so the alarm's first firing (scheduled for the
        // current time in startDataUsageChecker) has a receiver waiting for it.
        checkStartDataUsageMonitor();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Matches the registerReceiver call in onCreate; skipping it would leak the receiver and
        // the service with it.
        unregisterReceiver(dataUsageReceiver);
    }

    private static NetworkStatsManager getNetstatsManager(){
        // Uses the FiSpy application instance rather than a service context, so the static methods
        // below work without a running service; it returns null below M.
        NetworkStatsManager netstatsManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (NetworkStatsManager) FiSpy.getInstance().getSystemService(NETWORK_STATS_SERVICE) : null;

        return netstatsManager;
    }

    /**
     * Probes usage access with a device summary query whose window starts and ends at the current
     * time. Any exception, no manager, or an API level below M all yield false. No result is
     * cached, so each call issues a fresh system query.
     */
    public static boolean getHasDataUsageAccess(){

        NetworkStatsManager netstatsManager = getNetstatsManager();
        boolean hasDataUsageAccess = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The query throws when the app has no usage access
            try{
                if(netstatsManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    netstatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", System.currentTimeMillis(), System.currentTimeMillis());
                    hasDataUsageAccess = true;
                    DorsatorLog.d(TAG, "setHasDataUsageAccess: Setting Data Usage Access to true 2");
                }
                else{
                    hasDataUsageAccess = false;
                }
            } catch (Exception e) {
                DorsatorLog.d(TAG, "setHasDataUsageAccess: Setting Data Usage Access to false 2");
                hasDataUsageAccess = false;
            }
        }
        else{
            DorsatorLog.d(TAG, "setHasDataUsageAccess: Setting Data Usage Access to false");
            hasDataUsageAccess = false;
        }

        return hasDataUsageAccess;
    }

    /**
     * Resets an expired limit record first, so the summary task that follows reads a window that
     * covers the current time.
     */
    public void refreshDataUsage(){

        setDSL();
        if(Acl.canAccess("advancedDataUsage")){
            getDataUsage();
        }

    }

    /**
     * Alias of getHasDataUsageAccess, so every check re-queries the system instead of reading the
     * field set in onCreate.
     */
    public static boolean hasDataUsageAccess(){

        return getHasDataUsageAccess();
    }

    /**
     * Sums device-wide mobile usage for each subscriber the database lists as active since start.
     * Example: two subscribers with 100 and 300 received bytes give a total of 400 received bytes,
     * and each bucket is also kept as its own DataUsageDetail. A subscriber whose query throws
     * RemoteException adds nothing, and with a null manager no summaries are added.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static DataUsageSummaryTotals getMobileDataUsageTotals(Date start, Date end){

        NetworkStatsManager netstatsManager = getNetstatsManager();

        DataUsageSummaryTotals totals = new DataUsageSummaryTotals();
        totals.setType("mobile");
        totals.setStartDate(start);
        totals.setEndDate(end);

        Map<String, Integer> allSubscriberIds = FiSpy.getInstance().getDatabaseHelper().getActiveSubscriberIds(start);

        if(netstatsManager != null){
            for(String subscriberId : allSubscriberIds.keySet()){
                NetworkStats.Bucket bucketSummary = null;
                try {
                    bucketSummary = netstatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId, start.getTime(), end.getTime());
                } catch (RemoteException re){
                    re.printStackTrace();
                }

                if(bucketSummary != null){

                    DataUsageDetail dus = new DataUsageDetail();
                    dus.setBucket(bucketSummary);
                    dus.setType("mobile");
                    dus.setSubscriberId(subscriberId);
                    totals.getDataUsageSummaries().add(dus);
                    totals.setTotalRxBytes(totals.getTotalRxBytes() + bucketSummary.getRxBytes());
                    totals.setTotalRxPackets(totals.getTotalRxPackets() + bucketSummary.getRxPackets());
                    totals.setTotalTxBytes(totals.getTotalTxBytes() + bucketSummary.getTxBytes());
                    totals.setTotalTxPackets(totals.getTotalTxPackets() + bucketSummary.getTxPackets());

                }
            }
        }

        return totals;
    }

    /**
     * Builds a per-app breakdown keyed first by package name and then by the subscriber's integer
     * value from the database, as a string. Subscribers sharing that value therefore merge into
     * one AppDataUsageDetail per app. It needs this instance's mNetstatsManager, which is why
     * DataUsageDetails reaches it through the running service.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public DataUsageDetailTotals getMobileDataUsageDetails(Date start, Date end){

        DataUsageDetailTotals totals = new DataUsageDetailTotals();
        totals.setType("mobile");
        totals.setStartDate(start);
        totals.setEndDate(end);

        Map<String, Integer> allSubscriberIds = FiSpy.getInstance().getDatabaseHelper().getActiveSubscriberIds(start);

        NetworkStats.Bucket networkBucket = null;

        if(mNetstatsManager != null){
            for(Map.Entry<String, Integer> entry : allSubscriberIds.entrySet()){

                String key = entry.getKey();
                Integer value = entry.getValue();

                try {
                    // querySummary yields one bucket per uid and state within the window, unlike
                    // querySummaryForDevice, which returns a single total.
                    NetworkStats networkStats = mNetstatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, key, start.getTime(), end.getTime());
                    if(networkStats != null){
                        while(networkStats.hasNextBucket()) {
                            // A new Bucket on each pass is needed because the object is stored in
                            // the detail's bucket list; reusing one instance would leave every
                            // list entry pointing at the last bucket read.
                            networkBucket = new NetworkStats.Bucket();
                            networkStats.getNextBucket(networkBucket);
                            if(networkBucket != null){
                                // Bucket uids are resolved to AppInfo and grouped by package name,
                                // so several uids that map to one package add into a single
                                // summary.
                                AppInfo appInfo = DataUsageHelper.getAppInfo(networkBucket.getUid());
                                AppDataUsageSummary appDataUsageSummary;
                                AppDataUsageDetail appUsageDetail;
                                if(totals.getAppDataUsageSummaries().containsKey(appInfo.getPackageName())){
                                    appDataUsageSummary = totals.getAppDataUsageSummaries().get(appInfo.getPackageName());
                                    if(appDataUsageSummary.getAppDataUsageDetails().containsKey(value.toString())){
                                        appUsageDetail = appDataUsageSummary.getAppDataUsageDetails().get(value.toString());
                                    }
                                    else{
                                        appUsageDetail = new AppDataUsageDetail();
                                    }
                                }
                                else{
                                    appDataUsageSummary = new AppDataUsageSummary();
                                    appUsageDetail = new AppDataUsageDetail();
                                }

                                appUsageDetail.setUid(appInfo.getUid());
                                appUsageDetail.setType("mobile");
                                // Appends a colon and the subscriber key on every bucket, so a
                                // detail that receives several buckets carries a chain of keys,
                                // repeats included.
                                appUsageDetail.setSubscriberId(appUsageDetail.getSubscriberId() + ":" + key);
                                appUsageDetail.setNetworkOperatorId(value);
                                DorsatorLog.d(TAG, "BlockGet: with = " + value.toString());
                                // The operator is looked up by the stringified database value, the
                                // same key used for the details map.
                                appUsageDetail.setFirebaseNetworkOperator(FirebaseHelper.getInstance().getNetworkOperator(value.toString()));
                                appUsageDetail.setTotalRxBytes(appUsageDetail.getTotalRxBytes() + networkBucket.getRxBytes());
                                appUsageDetail.setTotalTxBytes(appUsageDetail.getTotalTxBytes() + networkBucket.getTxBytes());
                                appUsageDetail.getBuckets().add(networkBucket);
                                appDataUsageSummary.setPackageName(appInfo.getPackageName());
                                appDataUsageSummary.setAppInfo(appInfo);
                                appDataUsageSummary.setStartDate(start);
                                appDataUsageSummary.setEndDate(end);
                                appDataUsageSummary.setTotalRxBytes(appDataUsageSummary.getTotalRxBytes() + networkBucket.getRxBytes());
                                appDataUsageSummary.setTotalTxBytes(appDataUsageSummary.getTotalTxBytes() + networkBucket.getTxBytes());
                                // Writing both objects back matters for the newly created ones;
                                // for existing entries the put replaces an entry with the same
                                // object.
                                appDataUsageSummary.getAppDataUsageDetails().put(value.toString(), appUsageDetail);

                                // These grand totals grow with every bucket across all apps and
                                // subscribers, so they equal the sum of all per-app summaries.
                                totals.setTotalRxBytes(totals.getTotalRxBytes() + networkBucket.getRxBytes());
                                totals.setTotalRxPackets(totals.getTotalRxPackets() + networkBucket.getRxPackets());
                                totals.setTotalTxBytes(totals.getTotalTxBytes() + networkBucket.getTxBytes());
                                totals.setTotalTxPackets(totals.getTotalTxPackets() + networkBucket.getTxPackets());
                                totals.getAppDataUsageSummaries().put(appInfo.getPackageName(), appDataUsageSummary);
                                DorsatorLog.d(TAG, "CallbackCheck: All for " + appInfo.getName() + " done");

                            }


                        }

                    }
                } catch(RemoteException re){
                    re.printStackTrace();
                }


            }

        }

        return totals;
    }

    /**
     * Re-evaluates the checker against current access, ACL and preferences. When the checker is
     * stopped and either notification or saver preference is on, it starts. When already running
     * in callback mode, only subscribers without a callback get one: with callbacks for A and
     * active ids {A, B}, just B is registered. Without M, access or ACL, a running checker is
     * stopped.
     */
    public void checkStartDataUsageMonitor(){

        refreshDataUsage();

        // Checks the ACL through the helper, whereas refreshDataUsage and dataUsageChecker go
        // through Acl.canAccess.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (hasDataUsageAccess()) && FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")){
            if(!isDataUsageCheckerRunning()){
                if(FiSpy.getInstance().getBooleanPreference("data_usage_on_notification") || FiSpy.getInstance().getBooleanPreference("data_saver_active")){
                    startDataUsageChecker();
                }

            }
            else{

                // Active since the start of today, the same window startDataUsageChecker uses.
                Map<String, Integer> allSubscriberIds = FiSpy.getInstance().getDatabaseHelper().getActiveSubscriberIds(CommonTools.getStartOfDay(new DateTime()));

                // Register callbacks for subscribers that appeared since the checker started
                if(!getNetworkUsageCallbackSubscriberIds().containsAll(allSubscriberIds.keySet()) && dataUsageCheckerMethod == DATA_USAGE_CHECKER_METHOD_CALLBACK){

                    // Removing the registered ids leaves only subscribers that still need a
                    // callback in the loop below.
                    allSubscriberIds.keySet().removeAll(getNetworkUsageCallbackSubscriberIds());
                    for(String subscriberId : allSubscriberIds.keySet()){
                        addSubscriberIdDataUsageCallback(subscriberId);
                    }
                }
            }
            // Runs whether the checker was just started or already running, so each call ends with
            // a usage summary and a notification update.
            dataUsageChecker();
        }
        else{
            if(isDataUsageCheckerRunning()){
                stopDataUsageChecker();
            }
        }
    }

    /**
     * Returns the map's live key view, so callers see later registrations and the clear done in
     * stopDataUsageChecker.
     */
    public Set getNetworkUsageCallbackSubscriberIds(){
        return networkUsageCallbacks.keySet();
    }

    public void dataUsageCheck(){
    }

    /**
     * Entry point for each periodic check; usage callbacks call it directly. Like setDSL, it swaps
     * in a fresh limit record when none has started or the current one has passed its stop time.
     * It then queues a summary and asks FiSpy to refresh notifications.
     */
    public void dataUsageChecker(){
        if(Acl.canAccess("advancedDataUsage")){
            DateTime currentTime = new DateTime();
            DataSaverLimit dsl = FiSpy.getInstance().getDataSaverDailyLimit();
            if(dsl.getStartDateTime() == null || currentTime.isAfter(dsl.getStopDateTime())){
                dsl = DataSaverLimit.initDataSaverLimit(0);
                FiSpy.getInstance().setDataSaverDailyLimit(dsl);
            }

            getDataUsage();
            FiSpy.getInstance().checkUpdateNotifications();

        }

    }

    /**
     * Fire-and-forget. The result lands on the shared DataSaverLimit in onPostExecute and is not
     * returned, and AsyncTask.execute runs such tasks one at a time on its serial executor.
     */
    public static void getDataUsage() {
        CurrentDataSummary getCurrentDataSummary = new CurrentDataSummary();
        getCurrentDataSummary.execute();
    }

    /**
     * Splits one check into a background query (doInBackground fills the totals fields) and a
     * main-thread update (onPostExecute reads them and changes the limit record and
     * notifications).
     */
    public static class CurrentDataSummary extends AsyncTask<String, String, String> {

        DataUsageSummaryTotals currentTotals;
        DataUsageSummaryTotals previousTotals;
        DataSaverLimit dsl;

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected String doInBackground(String... strings) {

            dsl = FiSpy.getInstance().getDataSaverDailyLimit();

            // With no end date, currentTotals stays null and onPostExecute does nothing.
            if(dsl.getEndDate() != null) {
                if(DataUsageService.hasDataUsageAccess()){


                    currentTotals = DataUsageService.getMobileDataUsageTotals(dsl.getStartDateTime().toDate(), dsl.getEndDateTime().toDate());
                    if(dsl.isSaverCancelled()){
                        // After "cancel for today" the previous day's same window is also summed;
                        // onPostExecute stores it as the actual amount instead of the current one.
                        previousTotals = DataUsageService.getMobileDataUsageTotals(dsl.getStartDateTime().minusDays(1).toDate(), dsl.getEndDateTime().minusDays(1).toDate());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values){

        }

        @Override
        protected void onPostExecute(String aVoid) {

            boolean showWarning = false;
            boolean closeDialog=false;
            if(currentTotals != null){

                if(DataUsageService.hasDataUsageAccess()){
                    DorsatorLog.d("DATAUSAGETEST", "onPostExecute: S = " + currentTotals.getStartDate() + " / E = " + currentTotals.getEndDate() + " / D = " + currentTotals.getTotalBytes() + " / " + DataUsageHelper.formatSize(currentTotals.getTotalBytes()) + " / " + DataUsageHelper.formatInMB(currentTotals.getTotalBytes()) + " /// Limit = " + dsl.getLimitAmount() + " / Warning = " + dsl.getWarningAmount());
                    // Limit is tested before warning, so one pass sets at most one of the two
                    // flags. Example: limit 500 MB and warning 400 MB; 450 MB takes the warning
                    // branch and 520 MB the limit branch. The warning branch also needs a warning
                    // percentage above zero.
                    if(currentTotals.getTotalBytes() >= dsl.getLimitAmount()){
                        // With the saver active, auto-off turns the saver on through
                        // enableDataSaver; otherwise only the warning notification is shown.
                        if(FiSpy.getInstance().getBooleanPreference("data_saver_active")){
                            if(FiSpy.getInstance().getBooleanPreference("data_saver_daily_limit_auto_off")){
                                closeDialog=true;
                            }
                            else{
                                showWarning = true;
                            }
                        }
                        // The reached flag and date are set even when the saver preference is off,
                        // so the record tracks usage either way.
                        dsl.setLimitReached(true);
                        dsl.setLimitReachedDate(FiSpy.DATETIME_FORMAT_WTZ.print(new DateTime()));
                        Log.d("DataUsageService", "onPostExecute: setting data limit reached = true / " + FiSpy.DATETIME_FORMAT_WTZ.print(new DateTime()));
                    }
                    else if(dsl.getWarningPercentage() > 0 && currentTotals.getTotalBytes() >= dsl.getWarningAmount()){
                        // A warning the user has closed stays closed; the flag and date are still
                        // updated.
                        if(FiSpy.getInstance().getBooleanPreference("data_saver_active") && !dsl.isWarningClosed()){
                            showWarning = true;
                        }
                        dsl.setWarningReached(true);
                        dsl.setWarningReachedDate(FiSpy.DATETIME_FORMAT_WTZ.print(new DateTime()));
                    }
                    Log.d("DATAUSAGETEST", "onPostExecute: settingCurrentAmount = " + DataUsageHelper.formatInMB(currentTotals.getTotalBytes()));
                    // currentAmount always holds today's window, while currentAmountActual holds
                    // the previous day's window after a cancel and today's window otherwise.
                    dsl.setCurrentAmount(currentTotals.getTotalBytes());
                    if(dsl.isSaverCancelled()){
                        Log.d("DATAUSAGETEST", "onPostExecute: settingCurrentAmountActual = " + DataUsageHelper.formatInMB(previousTotals.getTotalBytes()));
                        dsl.setCurrentAmountActual(previousTotals.getTotalBytes());
                    }
                    else{
                        Log.d("DATAUSAGETEST", "onPostExecute: settingCurrentAmountActual = " + DataUsageHelper.formatInMB(currentTotals.getTotalBytes()));
                        dsl.setCurrentAmountActual(currentTotals.getTotalBytes());
                    }

                    // Saved before the notification calls below, because getDataSaverStatus reads
                    // the flags back from FiSpy to decide what to show.
                    FiSpy.getInstance().setDataSaverDailyLimit(dsl);

                    // closeDialog wins over showWarning; enableDataSaver shows the warning itself
                    // once the VPN is started.
                    if(closeDialog){
                        DataUsageService.enableDataSaver();
                    }
                    else if(showWarning){
                        DataUsageService.enableDataSaverWarning();
                    }

                }

            }

        }
    }

    /**
     * Needs API N and a manager. The map entry is stored before registration, and a second call
     * for the same id replaces the map entry. Each crossing of the threshold on that subscriber's
     * mobile traffic runs a full dataUsageChecker pass on this instance.
     */
    private void addSubscriberIdDataUsageCallback(String subscriberId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNetstatsManager != null){

            NetworkStatsManager.UsageCallback usageCallback = new NetworkStatsManager.UsageCallback(){
                @Override
                public void onThresholdReached(int networkType, String subscriberId) {

                    DorsatorLog.d(TAG, "NEWDU: Threshold met for subscriberId (" + subscriberId + ") = " + FiSpy.getInstance().getDataSaverDailyLimit().getCurrentDisplayAmountMb() + "MB");

                    dataUsageChecker();
                }
            };

            networkUsageCallbacks.put(subscriberId, usageCallback);

            DorsatorLog.d(TAG, "NEWDU: Register Listener for " + subscriberId);
            mNetstatsManager.registerUsageCallback(ConnectivityManager.TYPE_MOBILE, subscriberId, networkUsageCallbackThreshold, usageCallback);
        }
    }

    /**
     * Picks the checker mechanism and records which one in dataUsageCheckerMethod and in an
     * analytics event. On N and above it registers a usage callback per subscriber active today.
     * Below N it sets a repeating alarm every 60000 ms starting now, using RTC_WAKEUP to wake the
     * device only when the saver is active and plain RTC (delivered once awake) otherwise.
     */
    public void startDataUsageChecker(){
        Bundle bundle = new Bundle();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

            Map<String, Integer> allSubscriberIds = FiSpy.getInstance().getDatabaseHelper().getActiveSubscriberIds(CommonTools.getStartOfDay(new DateTime()));
            for(String subscriberId : allSubscriberIds.keySet()){
                addSubscriberIdDataUsageCallback(subscriberId);

            }
            dataUsageCheckerMethod = DATA_USAGE_CHECKER_METHOD_CALLBACK;
            bundle.putString("method", "callback");
        }
        else{
            if(FiSpy.getInstance().getBooleanPreference("data_saver_active")){
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DATA_USAGE_CHECK_REFRESH_INTERVAL * 1000, dataUsageCheckPendingIntent);
                bundle.putString("method", "rtc_wakeup");
            }
            else{
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), DATA_USAGE_CHECK_REFRESH_INTERVAL * 1000, dataUsageCheckPendingIntent);
                bundle.putString("method", "rtc");
            }
            dataUsageCheckerMethod = DATA_USAGE_CHECKER_METHOD_ALARM;
        }

        // Set on both paths, even when no subscriber was active and no callback got registered.
        dataUsageCheckerRunning = true;
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("start_data_usage_checker", bundle);

    }

    /**
     * Undoes whichever mechanism the API level selects. Below N, an exception from cancel is
     * swallowed and the running flag then stays true.
     */
    public void stopDataUsageChecker(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(mNetstatsManager != null){
                for(Map.Entry<String, NetworkStatsManager.UsageCallback> entry : networkUsageCallbacks.entrySet()){
                    NetworkStatsManager.UsageCallback usageCallback = entry.getValue();
                    mNetstatsManager.unregisterUsageCallback(usageCallback);
                }
            }
            networkUsageCallbacks.clear();
            dataUsageCheckerRunning = false;

        }
        else{
            try {
                alarmManager.cancel(dataUsageCheckPendingIntent);
                dataUsageCheckerRunning = false;
            } catch (Exception f) {
            }
        }
    }

    public boolean isDataUsageCheckerRunning(){
        return dataUsageCheckerRunning;
    }

    public DateTime getDataUsageCheckerLastChecked(){
        return dataUsageCheckerLastChecked;
    }

    public void setDataUsageCheckerLastChecked(DateTime lastChecked){
        dataUsageCheckerLastChecked = lastChecked;
    }

    /**
     * Replaces the stored limit record with a fresh one when none has started or the current time
     * is past its stop time; an unexpired record is left as is.
     */
    public void setDSL() {

        DateTime currentTime = new DateTime();
        DataSaverLimit dsl = FiSpy.getInstance().getDataSaverDailyLimit();
        if (dsl.getStartDateTime() == null || currentTime.isAfter(dsl.getStopDateTime())) {
            dsl = DataSaverLimit.initDataSaverLimit(0);
            FiSpy.getInstance().setDataSaverDailyLimit(dsl);
        }
    }

    /**
     * Parses strings[0] and strings[1] as start and end with DATE_FORMAT_WTZ, then runs
     * getMobileDataUsageDetails through the service reached from FiSpy. The callback receives null
     * when that service is missing or a date fails to parse. It runs on the main thread.
     */
    public static class DataUsageDetails extends AsyncTask<String, String, DataUsageDetailTotals> {

        private OnDatausageDetailsCallback onDatausageDetailsCallback;

        public DataUsageDetails(OnDatausageDetailsCallback onDatausageDetailsCallback){
            this.onDatausageDetailsCallback = onDatausageDetailsCallback;
        }

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected DataUsageDetailTotals doInBackground(String... strings) {
            DataUsageDetailTotals totals = null;
            try {
                // The log line parses both strings too, so a bad date throws ParseException here
                // before any query is made.
                DorsatorLog.d(TAG, "doInBackground: AND THIS = " + FiSpy.DATE_FORMAT_WTZ.parse(strings[0]) + ", " + FiSpy.DATE_FORMAT_WTZ.parse(strings[1]));
                if(FiSpy.getInstance().getFiSpyService() != null && FiSpy.getInstance().getFiSpyService().getDataUsageService() != null){
                    totals = FiSpy.getInstance().getFiSpyService().getDataUsageService().getMobileDataUsageDetails(FiSpy.DATE_FORMAT_WTZ.parse(strings[0]), FiSpy.DATE_FORMAT_WTZ.parse(strings[1]));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return totals;

        }

        @Override
        protected void onProgressUpdate(String... values){

        }

        @Override
        protected void onPostExecute(DataUsageDetailTotals dataUsageDetailTotals) {

            onDatausageDetailsCallback.onPostExecute(dataUsageDetailTotals);
        }
    }

    /**
     * Implemented by callers of DataUsageDetails to receive the breakdown on the main thread.
     */
    public interface OnDatausageDetailsCallback{
        void onPostExecute(DataUsageDetailTotals dataUsageDetailTotals);
    }

    /**
     * Runs on a background thread because it may sleep. Only with an active non-Wi-Fi network does
     * it start the VPN: if the VPN service isn't up yet it is started and given 2 seconds, and
     * startVpn is skipped if it still isn't there. On Wi-Fi or with no network, nothing happens,
     * the warning notification included.
     */
    public static void enableDataSaver(){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm =
                        (ConnectivityManager)FiSpy.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

                if(activeNetwork != null && !isWiFi){
                    if(FiSpy.getInstance().getVpnService() == null){

                        FiSpy.getInstance().startVpnService();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException f) {
                            f.printStackTrace();
                        }
                        if(FiSpy.getInstance().getVpnService() != null){
                            FiSpy.getInstance().getVpnService().startVpn();
                        }
                    }
                    else{
                        FiSpy.getInstance().getVpnService().startVpn();
                    }
                    DataUsageService.enableDataSaverWarning();
                }
            }
        });
    }

    /**
     * Defaults to restoring the standard notification after the VPN stops.
     */
    public static void disableDataSaver(){
        disableDataSaver(true);
    }

    /**
     * Stops the VPN whatever network is active, using the same start-and-wait-2-seconds step when
     * the VPN service isn't running yet; showWarning decides whether the data-saver notification
     * is swapped back.
     */
    public static void disableDataSaver(boolean showWarning){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if(FiSpy.getInstance().getVpnService() == null){

                    FiSpy.getInstance().startVpnService();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException f) {
                        f.printStackTrace();
                    }
                    if(FiSpy.getInstance().getVpnService() != null){
                        FiSpy.getInstance().getVpnService().stopVpn();
                    }
                }
                else{
                    FiSpy.getInstance().getVpnService().stopVpn();
                }
                if(showWarning){
                    Log.d("ANDROIDONOTBUT", "run: disableDataSaverWarning() in disableDataSaver");
                    disableDataSaverWarning();
                }
            }
        });
    }

    /**
     * Acts only when a notification service exists and getDataSaverStatus is not NONE. The
     * standard notification is closed on the calling thread, and the data-saver one is posted 500
     * ms later from a background thread. That keeps the pause off the main thread, which is where
     * onPostExecute calls this.
     */
    public static void enableDataSaverWarning(){
        if(FiSpy.getInstance().getNotificationService() != null && getDataSaverStatus() != DATA_SAVER_SHOW_NONE){
            //Replace the standard notification with the data saver notification
            DorsatorLog.d(TAG, "NOTIFICATIONSQUICK1: closing notifications 2");
            FiSpy.getInstance().getNotificationService().closeStandardNotification();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    FiSpy.getInstance().getNotificationService().updateDataSaverNotification();
                }
            });

        }
    }
    /**
     * Mirror of enableDataSaverWarning: closes the data-saver notification now and posts the
     * standard one after 500 ms on a background thread. It does not check the saver status.
     */
    public static void disableDataSaverWarning(){
        if(FiSpy.getInstance().getNotificationService() != null){
            Log.d("ANDROIDONOTBUT", "run: disableDataSaverWarning has notification service");
            FiSpy.getInstance().getNotificationService().closeDataSaverNotification();

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("ANDROIDONOTBUT", "run: disableDataSaverWarning Adding new Standard Notification");
                    FiSpy.getInstance().getNotificationService().updateStandardNotification();
                }
            });
        }
    }

    /**
     * Maps preferences and limit flags to a notification choice. Limit reached with auto-off gives
     * LIMIT; limit reached without auto-off gives WARNING unless the warning was closed. Only the
     * warning reached and not closed gives WARNING. An inactive saver or null record gives NONE.
     */
    public static int getDataSaverStatus(){
        int status = DATA_SAVER_SHOW_NONE;
        if(FiSpy.getInstance().getBooleanPreference("data_saver_active") && FiSpy.getInstance().getDataSaverDailyLimit() != null){
            if(FiSpy.getInstance().getDataSaverDailyLimit().isLimitReached()){
                if(FiSpy.getInstance().getBooleanPreference("data_saver_daily_limit_auto_off")){
                    status = DATA_SAVER_SHOW_LIMIT;
                }
                else if(!FiSpy.getInstance().getDataSaverDailyLimit().isWarningClosed()){
                    status = DATA_SAVER_SHOW_WARNING;
                }

            }
            else if(FiSpy.getInstance().getDataSaverDailyLimit().isWarningReached() && !FiSpy.getInstance().getDataSaverDailyLimit().isWarningClosed()){
                status = DATA_SAVER_SHOW_WARNING;
            }
        }
        return status;
    }

    /**
     * Runs on the main thread for the four registered actions. The three notification actions
     * change the stored limit record and then stop the VPN.
     */
    private final BroadcastReceiver dataUsageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DateTime currentTime = new DateTime();

            if(intent.getAction().equals(ACTION_SNOOZE_DATA_SAVER)){
                // Broadcast to collapse the notification shade after one of its buttons is tapped.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                DataSaverLimit dsl = FiSpy.getInstance().getDataSaverDailyLimit();
                // Snooze raises the limit by the snooze amount: a 500 MB limit with a 100 MB
                // snooze becomes 600 MB. Both reached flags are cleared so the next check can
                // raise them again.
                dsl.setLimitAmount(dsl.getLimitAmount() + dsl.getSnoozeAmount());
                dsl.setLimitReached(false);
                dsl.setWarningReached(false);
                FiSpy.getInstance().setDataSaverDailyLimit(dsl);
                disableDataSaver();

            }
            else if(intent.getAction().equals(ACTION_CANCEL_DATA_SAVER_TODAY)){
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // Replaces the record rather than editing it and marks it cancelled, so the
                // refresh below fills currentAmountActual from the previous day's window.
                DataSaverLimit dsl = DataSaverLimit.initDataSaverLimit(1);
                dsl.setSaverCancelled(true);
                FiSpy.getInstance().setDataSaverDailyLimit(dsl);
                disableDataSaver();

                refreshDataUsage();
            }
            else if(intent.getAction().equals(ACTION_CANCEL_DATA_SAVER_WARNING)){
                DorsatorLog.d(TAG, "onReceive: ACTION_CANCEL_DATA_SAVER_WARNING");
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                DataSaverLimit dsl = FiSpy.getInstance().getDataSaverDailyLimit();
                // Persisted so that both onPostExecute and getDataSaverStatus keep the warning
                // hidden until the record is replaced.
                dsl.setWarningClosed(true);
                FiSpy.getInstance().setDataSaverDailyLimit(dsl);
                disableDataSaver();
            }
            else if(intent.getAction().equals(ACTION_DATA_USAGE_CHECKER)){
                // Stamped on every alarm-driven check; a "turnoff" extra equal to "yes" stops the
                // checker instead of refreshing.
                dataUsageCheckerLastChecked = new DateTime();
                String turnoff = intent.getStringExtra("turnoff");
                if(turnoff != null && turnoff.equals("yes")){
                    stopDataUsageChecker();
                }
                else{
                    refreshDataUsage();
                }

            }
        }
    };

    /**
     * Local binder; getService returns the enclosing instance, so bound clients call its methods
     * directly in the same process.
     */
    public class DataUsageServiceBinder extends Binder {
        public DataUsageService getService() {
            return DataUsageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
