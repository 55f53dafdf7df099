/*
 * Runs a sticky background service that keeps up to two ongoing status-bar notifications. The
 * standard one describes the current connection: its description, mobile type or LTE band, a
 * per-network icon, an optional data-usage figure and up to three dialer-code buttons. The
 * data-saver one appears at a daily-limit warning or when the limit is reached. ChangeLevel1000
 * events from EventBus drive re-posting of the standard notification, and bound clients call the
 * public launch, update and close methods through NotificationServiceBinder. The "icon_in_tray"
 * preference decides at every step whether the standard notification is shown, and on Android M
 * and later an active data-saver notification stops the standard one from being re-posted.
 */
package com.dorsator.fispy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.R;
import com.dorsator.fispy.data.Acl;
import com.dorsator.fispy.data.ConnectionInfo;
import com.dorsator.fispy.events.FiSpyServiceSubscriber;
import com.dorsator.fispy.events.triggers.ChangeLevel1000;
import com.dorsator.fispy.helpers.ConnectionTools;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.receivers.DialerReceiver;
import com.dorsator.fispy.receivers.NotificationReceiver;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";

    /**
     * Obtained in onCreate. Every other method uses it without a null check, so they rely on
     * onCreate having run first.
     */
    private NotificationManager mNotificationManager;
    /**
     * Each builder stays null until it is first set up, and the two is...Available methods test
     * exactly that nullness. Closing a notification only cancels it and keeps the builder, so
     * after a close these methods still report true.
     */
    private Notification.Builder mStandardNotificationBuilder, mDataSaverNotificationBuilder;
    /**
     * The same ids serve notify, cancel and startForeground. The getActiveNotifications scans use
     * DS_NOTIFICATION_ID to detect whether the data-saver notification is currently on screen.
     */
    private final Integer STD_NOTIFICATION_ID = 1, DS_NOTIFICATION_ID = 2;
    /**
     * Created lazily by either keep-alive method. Cancelling by tag works from any dispatcher
     * instance, so a fresh one can cancel a job that was scheduled earlier.
     */
    private FirebaseJobDispatcher firebaseJobDispatcher;

    /**
     * onBind hands out this single binder to every client.
     */
    private final IBinder mBinder = new NotificationServiceBinder();

    /**
     * Channel ids are used both to create the channels and in setChannelId on O and later, so each
     * pair must match.
     */
    private String standardSignalSpyNotificationChannel = "default";
    private String dataSaverSignalSpyNotificationChannel = "datasaver";

    /**
     * Holds the data-saver status the notification was last rebuilt for, starting at 0.
     * updateDataSaverNotification compares it with DataUsageService.getDataSaverStatus() and
     * forces a close and relaunch on any mismatch, so the action buttons follow the status.
     */
    private int mDataSaverNotificationType = 0;

    @Override
    public void onCreate() {

        // Registration lets onEvent(ChangeLevel1000) receive posts. onDestroy and onTaskRemoved
        // both unregister behind an isRegistered guard, because either one or both may run.
        EventBus.getDefault().register(this);
        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        // Clears anything left posted under this app's ids, so a new instance starts with an empty
        // tray.
        mNotificationManager.cancelAll();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on every start request, so the connection setup and the builder
        // rebuild below repeat each time. A new builder replaces the old one and its action
        // buttons instead of adding to them.
        ConnectionTools.getInstance(getApplicationContext()).initiateConnectionInfo();

        // Announces this service to FiSpyServiceSubscriber listeners under its simple class name;
        // onTaskRemoved posts the matching "remove".
        EventBus.getDefault().post(new FiSpyServiceSubscriber("add", this.getClass().getSimpleName()));

        Log.d("logv1.9.9.3","onCreate: Here 2");
        initStandardNotification();

        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    /**
     * Builds a fresh standard builder. On O and later it also puts the service in the foreground
     * with that bare builder, before any text is set, and schedules the keep-alive job.
     */
    private void initStandardNotification() {

        Intent mShowAppIntent = new Intent(this, MainActivity.class);

        // The builder is ongoing, so the user cannot swipe it away, and tapping it opens
        // MainActivity. The immutable flag is required for PendingIntents from API 31 on.
        mStandardNotificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_signalspylogo)
                .setContentIntent(PendingIntent.getActivity(this, 0, mShowAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_STATUS)
                .setOngoing(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setStandardNotificationChannel();
            mStandardNotificationBuilder.setChannelId(standardSignalSpyNotificationChannel);
            Log.d("logv1.9.9.3","onCreate: Here 3");
            // From this point the standard notification holds the service's foreground state until
            // stopForeground is called.
            NotificationService.this.startForeground(STD_NOTIFICATION_ID, mStandardNotificationBuilder.build());

            // The keep-alive job is only ever scheduled on O and later.
            startNotificationKeepAlive();
        }

        // When "dialer_codes" is on, one action button is added for each of "dialer_option1" to
        // "dialer_option3". Each code's position in dialer_codes selects the description and the
        // icon name at the same index in the two parallel arrays, so the three arrays must keep
        // the same order and length. For example, if option 1 equals the third code, index 2 picks
        // the third description and the third icon name.
        if(FiSpy.getInstance().getBooleanPreference("dialer_codes")){

            List<String> dialer_codes = Arrays.asList(getResources().getStringArray(R.array.dialer_codes));
            List<String> dialer_codes_desc = Arrays.asList(getResources().getStringArray(R.array.dialer_code_desc));
            List<String> dialer_codes_icon = Arrays.asList(getResources().getStringArray(R.array.dialer_code_icon));

            Intent dialActionIntent1 = new Intent(this, DialerReceiver.class);
            dialActionIntent1.setAction("com.dorsator.fispy.CALL_DIALER");

            String dc = FiSpy.getInstance().getStringPreference("dialer_option1");
            dialActionIntent1.putExtra("dial", dc);

            String dcd = dialer_codes_desc.get(dialer_codes.indexOf(dc));
            String dci = dialer_codes_icon.get(dialer_codes.indexOf(dc));

            // Request codes 0, 1 and 2 keep the three broadcasts apart. Extras do not count when
            // PendingIntents are compared, so with a shared code FLAG_UPDATE_CURRENT would merge
            // them into one PendingIntent carrying the last "dial" value.
            PendingIntent dialPendingIntent1 = PendingIntent.getBroadcast(this, 0, dialActionIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Resolves the icon name from the array to a drawable id at runtime; getIdentifier
            // returns 0 when no drawable has that name.
            int icon1 = getResources().getIdentifier(dci, "drawable", getPackageName());
            Notification.Action action1 = new Notification.Action.Builder(icon1, dcd, dialPendingIntent1).build();
            mStandardNotificationBuilder.addAction(action1);

            Intent dialActionIntent2 = new Intent(this, DialerReceiver.class);
            dialActionIntent2.setAction("com.dorsator.fispy.CALL_DIALER");

            dc = FiSpy.getInstance().getStringPreference("dialer_option2");
            dialActionIntent2.putExtra("dial", dc);

            dcd = dialer_codes_desc.get(dialer_codes.indexOf(dc));
            dci = dialer_codes_icon.get(dialer_codes.indexOf(dc));

            dialActionIntent2.putExtra("dial", dc);

            PendingIntent dialPendingIntent2 = PendingIntent.getBroadcast(this, 1, dialActionIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int icon2 = getResources().getIdentifier(dci, "drawable", getPackageName());
            Notification.Action action2 = new Notification.Action.Builder(icon2, dcd, dialPendingIntent2).build();
            mStandardNotificationBuilder.addAction(action2);

            Intent dialActionIntent3 = new Intent(this, DialerReceiver.class);
            dialActionIntent3.setAction("com.dorsator.fispy.CALL_DIALER");

            dc = FiSpy.getInstance().getStringPreference("dialer_option3");
            dialActionIntent3.putExtra("dial", dc);

            dcd = dialer_codes_desc.get(dialer_codes.indexOf(dc));
            dci = dialer_codes_icon.get(dialer_codes.indexOf(dc));

            dialActionIntent3.putExtra("dial", dc);

            PendingIntent dialPendingIntent3 = PendingIntent.getBroadcast(this, 2, dialActionIntent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int icon3 = getResources().getIdentifier(dci, "drawable", getPackageName());
            Notification.Action action3 = new Notification.Action.Builder(icon3, dcd, dialPendingIntent3).build();
            mStandardNotificationBuilder.addAction(action3);

        }

    }

    /**
     * Creates the standard channel with vibration, lights and sound turned off, so frequent
     * connection updates stay silent. Creating it again with the same id keeps any settings the
     * user has changed.
     */
    public void setStandardNotificationChannel() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel signalSpyNotificationChannel = new NotificationChannel(standardSignalSpyNotificationChannel,
                    getString(R.string.standard_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);


            signalSpyNotificationChannel.enableVibration(false);
            signalSpyNotificationChannel.enableLights(false);
            // A null sound uri turns sound off for the channel, whatever the attributes say.
            signalSpyNotificationChannel.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());

            mNotificationManager.createNotificationChannel(signalSpyNotificationChannel);
        }
    }

    /**
     * Unlike the standard channel, this one turns vibration and lights on and keeps the default
     * sound, so limit alerts are noticeable.
     */
    public void setDataSaverNotificationChannel(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel dataSaverNotificationChannel = new NotificationChannel(dataSaverSignalSpyNotificationChannel,
                    getString(R.string.datasaver_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            dataSaverNotificationChannel.enableVibration(true);
            dataSaverNotificationChannel.enableLights(true);

            mNotificationManager.createNotificationChannel(dataSaverNotificationChannel);

        }

    }

    /**
     * EventBus finds this handler through the onEvent naming convention. An event whose getCifs()
     * is empty is ignored; otherwise the builder is created if needed and the notification is
     * refreshed from the present connection.
     */
    public void onEvent(ChangeLevel1000 change){

        Log.d(TAG, "onEvent: got a change");
        if(change.getCifs().size() > 0){

            if(!isStandardNotificationAvailable()){
                launchStandardNotification();
            }

            updateStandardNotification();

        }

    }

    /**
     * Means the builder exists, not that the notification is currently posted.
     */
    public boolean isStandardNotificationAvailable(){
        return mStandardNotificationBuilder != null;
    }

    public boolean isDataSaverNotificationAvailable(){
        return mDataSaverNotificationBuilder != null;
    }

    /**
     * START AND STOP THE NOTIFICATIONS
     */
    private void launchStandardNotification() {

        // With a null connection the "off_wifi" check cannot see Wi-Fi, and only the placeholder
        // text is set; the notification is not updated from a connection.
        launchStandardNotification(null);

    }
    /**
     * Sets the placeholder lines on the standard builder, creating it if needed, or closes the
     * notification when the tray preference says so. It does not post anything itself; only the
     * update with a non-null connection calls notify.
     */
    private void launchStandardNotification(ConnectionInfo ci) {


        // Tray preference cases: "off" closes the notification, and "off_wifi" closes it when the
        // connection is known and has Wi-Fi on. "off_wifi" with a null connection, and every other
        // value, go on to show it.
        if(!FiSpy.getInstance().getStringPreference("icon_in_tray").equals("off") && !(FiSpy.getInstance().getStringPreference("icon_in_tray").equals("off_wifi") && (ci != null && ci.isWifiOn()))){

            if(mStandardNotificationBuilder == null){
                initStandardNotification();
            }

            // getActiveNotifications needs API 23. If the data-saver notification is showing, the
            // method returns early, leaving it the only notification shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
                for(StatusBarNotification sbn : notifications) {
                    if(sbn.getId() == DS_NOTIFICATION_ID) return;
                }

            }

            // Placeholder until a real connection arrives. It goes to the title on N and later,
            // and to the content text below N.
            setNotificationFirstLine(mStandardNotificationBuilder, "Checking Current Connection....");
            setNotificationAppName(mStandardNotificationBuilder, FiSpy.getInstance().getAppName());

            // The builder is non-null at this point, so updateStandardNotification(ci) takes its
            // update branch and does not call back into this method.
            if(ci != null) updateStandardNotification(ci);

        }else{

            closeStandardNotification();

        }

    }

    /**
     * Cancels the job and schedules it again, so a changed "oreo_keep_alive" value takes effect. A
     * value of zero leaves the job cancelled.
     */
    public void restartNotificationKeepAlive(){

        Log.d(TAG, "restartNotificationKeepAlive: ");
        stopNotificationKeepAlive();
        startNotificationKeepAlive();

    }

    private void startNotificationKeepAlive(){

        // The preference is in minutes. For example, 15 gives a window of 900 to 930 seconds; zero
        // or a negative value cancels the job instead of scheduling it.
        int lengthToRestart = FiSpy.getInstance().getIntPreference("oreo_keep_alive") * 60;
        int maxLengthToRestart = lengthToRestart + 30; //add 30 seconds to allow for wiggle room
        if(lengthToRestart <= 0){ //turn off
            Log.d(TAG, "startNotificationKeepAlive: turned off, stopping!");
            stopNotificationKeepAlive();
        }else{
            Log.d(TAG, "startNotificationKeepAlive: ");
            firebaseJobDispatcher =  new FirebaseJobDispatcher(new GooglePlayDriver(this));

            Log.d(TAG, "startNotificationKeepAlive: min seconds = " + lengthToRestart + " / max seconds = " + maxLengthToRestart);

            // stopNotificationKeepAlive cancels by the tag "job-nkaj". setReplaceCurrent(true)
            // makes a repeated start replace the existing job with that tag instead of adding a
            // second one.
            Job job = firebaseJobDispatcher.newJobBuilder()
                    .setService(KeepAliveJobService.class)
                    .setTag("job-nkaj")
                    .setRecurring(true)
                    .setReplaceCurrent(true)
                    .setLifetime(1)
                    .setTrigger(Trigger.executionWindow(lengthToRestart, maxLengthToRestart))
                    .build();

            // mustSchedule throws when the driver cannot schedule the job, unlike schedule, which
            // returns a result code.
            firebaseJobDispatcher.mustSchedule(job);

        }

    }
    /**
     * This also cancels a job that an earlier instance of the service scheduled.
     */
    private void stopNotificationKeepAlive(){

        Log.d(TAG, "stopNotificationKeepAlive: ");
        if(firebaseJobDispatcher == null) firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        firebaseJobDispatcher.cancel("job-nkaj");

    }

    /**
     * Which builder field a logical line uses depends on the Android version. Below N: first line
     * is content text, second line is subtext, app name is the title and the top line is dropped.
     * On N and later: first line is the title, second line is content text, top line is subtext
     * and the app name is dropped. A null builder is logged to Crashlytics, not thrown.
     */
    private void setNotificationFirstLine(Notification.Builder nb, String text){

        if(nb == null){
            Crashlytics.log("Getting null builder");
        }else{
            Log.d(TAG, "setNotificationFirstLine: " + text);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                nb.setContentText(text);
            }else{
                nb.setContentTitle(text);
            }
        }

    }

    private void setNotificationSecondLine(Notification.Builder nb, String text){

        if(nb == null){
            Crashlytics.log("Getting null builder");
        }else{
            Log.d(TAG, "setNotificationSecondLine: " + text);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                nb.setSubText(text);
            } else {
                nb.setContentText(text);
            }
        }

    }

    /**
     * Only takes effect on N and later, where subtext appears in the header; passing null clears
     * it.
     */
    private void setNotificationTopLine(Notification.Builder nb, String text){

        if(nb == null){
            Crashlytics.log("Getting null builder");
        }else {
            Log.d(TAG, "setNotificationTopLine: " + text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) nb.setSubText(text);
        }

    }

    /**
     * Only takes effect below N. From N on, the system header already shows the app name.
     */
    private void setNotificationAppName(Notification.Builder nb, String text){

        if(nb == null){
            Crashlytics.log("Getting null builder");
        }else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) nb.setContentTitle(text);
        }

    }

    /**
     * Rebuilds the builder so the new dialer options replace the old buttons, then re-posts it. On
     * O and later this also calls startForeground again and reschedules the keep-alive job.
     */
    public void setDialerCodes(){
        initStandardNotification();
        updateStandardNotification();
    }

    /**
     * Standard Notification
     */
    public void closeStandardNotification() {

        // On O and later this also drops foreground state, unless the data saver notification
        // holds it and stays on screen, and stops the keep-alive job.
        mNotificationManager.cancel(STD_NOTIFICATION_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean dataSaverShown = false;
            for(StatusBarNotification sbn : mNotificationManager.getActiveNotifications()) {
                if(sbn.getId() == DS_NOTIFICATION_ID) dataSaverShown = true;
            }
            // With true, stopForeground also removes the notification that holds the foreground
            // state. That may be the data-saver one, started under DS_NOTIFICATION_ID, so skipping
            // the call keeps it visible.
            if(!dataSaverShown) stopForeground(true);
            stopNotificationKeepAlive();
        }

    }

    public void updateStandardNotification(){
        Log.d("ANDROIDONOTBUT", "updateStandardNotification");
        updateStandardNotification( FiSpy.getInstance().getPresentConnection() );
    }

    /**
     * Same as updateStandardNotification(), except it first asks FiSpy to start FiSpyService again
     * when FiSpy reports it as null, logging that case to Crashlytics.
     */
    public void updateStandardNotificationKeepAlive(){
        Log.d("ANDROIDONOTBUT", "updateStandardNotificationKeepAlive");

        if(FiSpy.getInstance().getFiSpyService() == null){
            Crashlytics.log("FiSpyService down during Keep Alive");
            FiSpy.getInstance().checkStartFiSpyService();
        }
        updateStandardNotification( FiSpy.getInstance().getPresentConnection() );
    }

    /**
     * Main refresh path: close the notification if the tray preference hides it, return early
     * while the data saver is showing, launch if there is no builder, and otherwise rebuild the
     * text, icon, priority and tile state and post. The connection must be non-null, since it is
     * dereferenced on the first log line.
     */
    private void updateStandardNotification(ConnectionInfo ci) {

        Log.d(TAG, "FiSpy: has FiSpy = " + FiSpy.getInstance());

        DorsatorLog.d(TAG, "NOTETEST: Should I be updating? 1 = " + ci.isWifiOn() + " / 2 = " + FiSpy.getInstance().getPresentConnection().isWifiOn());

        // The same tray rule as in launchStandardNotification, here with a connection that is
        // always known.
        if(FiSpy.getInstance().getStringPreference("icon_in_tray").equals("off") || (FiSpy.getInstance().getStringPreference("icon_in_tray").equals("off_wifi") && ci.isWifiOn())){
            closeStandardNotification();
        }else{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
                for(StatusBarNotification sbn : notifications) {
                    if(sbn.getId() == DS_NOTIFICATION_ID) return;
                }

            }

            if(!isStandardNotificationAvailable()){ //if it's not running
                DorsatorLog.d(TAG, "RESTARING STANDARD NOTIFICATION #1b: ");
                launchStandardNotification(ci);
            }else if(isStandardNotificationAvailable() && ci != null){ //update


                // line2 ends up in setNotificationFirstLine, and the description in "today" ends
                // up in setNotificationSecondLine.
                String line2 = "";

                String today = ConnectionTools.getInstance(this).getDescription(ci);
                DorsatorLog.d(TAG, "NotificationService:updateStandardNotification: today = " + today);

                if(ci.getConnectionType() != null) {
                    // On mobile, an LTE type adds " LTE" plus " - Band" and the band when both the
                    // network name and band details are present. Any other type is added in
                    // parentheses, so if networkType() returns "HSPA", a description D becomes "D
                    // (HSPA)".
                    if(ci.getConnectionType().equals("mobile")){

                        if(FiSpy.getInstance().getConnectionTools().networkType().equals("LTE")){ //use band if LTE
                            today += " " + FiSpy.getInstance().getConnectionTools().networkType();
                            if(ci.getMobileNetworkName() != null && ci.getLteBandDetails() != null){
                                today += " - Band " + ci.getLteBandDetails().toString();
                            }
                        }else{
                            today += " (" + FiSpy.getInstance().getConnectionTools().networkType() + ")";
                        }
                    }

                    // On Wi-Fi, line2 reports the mobile side: airplane mode, "Unknown" when the
                    // network name is null, or the name followed by the type. The band is added
                    // under the same condition as above.
                    if (ci.getConnectionType().equals("wifi")) {
                        if(ci.getAirplaneMode()){
                            line2 = "Mobile Network: " + "Airplane Mode";
                        }else if(ci.getMobileNetworkName() == null){
                            line2 = "Mobile Network: " + "Unknown";
                        }else{
                            line2 = "Mobile Network: " + ci.getMobileNetworkName() + " " + FiSpy.getInstance().getConnectionTools().networkType();
                        }
                        if(FiSpy.getInstance().getConnectionTools().networkType().equals("LTE") && ci.getMobileNetworkName() != null && ci.getLteBandDetails() != null){
                            line2 += " - Band " + ci.getLteBandDetails().toString();
                        }
                    }

                }else{
                    // With no connection type, only airplane mode produces any text; otherwise
                    // both lines are blank.
                    if(ci.getAirplaneMode()){
                        today = "Airplane Mode";
                        line2 = "";
                    }else{
                        today = "";
                        line2 = "";
                    }
                }

                DorsatorLog.d("TESTDATANOT", "contextText = " + today);

                setNotificationSecondLine(mStandardNotificationBuilder, today);

                String icon = ci.getNotificationIcon();

                Log.d(TAG, "updateStandardNotification: Trying to get " + icon);
                // The catch only keeps this default if the lookup throws. A name that matches no
                // drawable gives 0, which the branch below handles.
                int resourceId = R.drawable.ic_notify_unknown;
                try{
                    resourceId = getResources().getIdentifier(icon, "drawable", getPackageName());
                }catch(Exception ex){
                    //use default
                }
                if(resourceId == 0){
                    // When no bundled drawable matches, on M and later (Icon-based small icons
                    // need API 23) with a resolved Firebase network operator, an Icon is fetched
                    // from the icons helper under the same name. Every other path falls back to
                    // the app logo, and every branch refreshes the timestamp.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ci.getFirebaseNetworkOperator() != null && ci.getFirebaseNetworkOperator().isResolved()){

                        Icon localIcon = FiSpy.getInstance().getIconsHelper().getFbIcon(icon);

                        if(localIcon != null){

                            mStandardNotificationBuilder.setSmallIcon(localIcon).setWhen(System.currentTimeMillis());

                        }else{
                            mStandardNotificationBuilder.setSmallIcon(R.drawable.ic_signalspylogo).setWhen(System.currentTimeMillis());
                        }

                    }else{
                        mStandardNotificationBuilder.setSmallIcon(R.drawable.ic_signalspylogo).setWhen(System.currentTimeMillis());
                    }
                }else{
                    mStandardNotificationBuilder.setSmallIcon(resourceId).setWhen(System.currentTimeMillis());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // TileService.requestListeningState needs API 24. It asks the system to start
                    // listening on the quick-settings tile named by package plus
                    // ".services.QuickTileService", so the tile can refresh with the new
                    // connection.
                    ComponentName componentName = new ComponentName(this.getPackageName(), this.getPackageName() + ".services.QuickTileService");
                    DorsatorLog.d(TAG, "updateStandardNotification: comoponentName = " + componentName);
                    TileService.requestListeningState( this, componentName);
                }

                DorsatorLog.d(TAG, "updateStandardNotification: a = " + Acl.canAccess("advancedDataUsage") + " / b = " + FiSpy.getInstance().getBooleanPreference("data_usage_on_notification"));
                String finalLine2 = line2;
                DorsatorLog.d("TESTDATANOT", "subtext1 = " + finalLine2);
                // Choice for the top line. With "advancedDataUsage" access and the preference on,
                // the usage figure goes into the subtext on N and later; below N it is added to
                // finalLine2 after a space, as in "Mobile Network: Unknown Used: 12MB". Without
                // pro or backer access on N and later, the subtext reads "Upgrade to Pro!".
                // Otherwise it is cleared.
                if(Acl.canAccess("advancedDataUsage") && FiSpy.getInstance().getBooleanPreference("data_usage_on_notification")){

                    Log.d("DATAUSAGETEST", "updateStandardNotification: data = " + FiSpy.getInstance().getDataSaverDailyLimit().getCurrentDisplayAmountMb() + "MB");

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        if(finalLine2.length() > 0) finalLine2 += " ";
                        finalLine2 += "Used: " + FiSpy.getInstance().getDataSaverDailyLimit().getCurrentDisplayAmountMb() + "MB";
                    }else{

                        setNotificationTopLine(mStandardNotificationBuilder, FiSpy.getInstance().getDataSaverDailyLimit().getCurrentDisplayAmountMb() + "MB");

                    }


                }else if(!FiSpy.getInstance().getAclHelper().hasAccess("pro") && !FiSpy.getInstance().getAclHelper().hasAccess("backer") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                    setNotificationTopLine(mStandardNotificationBuilder, "Upgrade to Pro!");

                }else{

                    setNotificationTopLine(mStandardNotificationBuilder, null);

                }

                DorsatorLog.d(TAG, "updateStandardNotification: " + FiSpy.getInstance().getAclHelper().hasAccess("pro") + " / " + FiSpy.getInstance().getAclHelper().hasAccess("backer"));
                DorsatorLog.d("TESTDATANOT", "subtext2 = " + finalLine2);

                // An empty string becomes null, so the line is cleared rather than set to blank
                // text.
                setNotificationFirstLine(mStandardNotificationBuilder, finalLine2.length() > 0 ? finalLine2 : null);

                // "on_pulldown", or "on_pulldown_wifi" while Wi-Fi is on, gives minimum priority
                // with the status category. Every other value gives default priority and no
                // category. On O and later the channel importance governs instead of the priority.
                if(FiSpy.getInstance().getStringPreference("icon_in_tray").equals("on_pulldown") || (FiSpy.getInstance().getStringPreference("icon_in_tray").equals("on_pulldown_wifi") && ci.isWifiOn())){
                    mStandardNotificationBuilder.setCategory(Notification.CATEGORY_STATUS);
                    mStandardNotificationBuilder.setPriority(Notification.PRIORITY_MIN);
                }else{
                    mStandardNotificationBuilder.setCategory(null);
                    mStandardNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                }

                // Repeated notify calls under the same id then update the notification quietly
                // instead of alerting each time.
                mStandardNotificationBuilder.setOnlyAlertOnce(true);

                if(!(FiSpy.getInstance().getStringPreference("icon_in_tray").equals("off") || (FiSpy.getInstance().getStringPreference("icon_in_tray").equals("off_wifi") && ci.isWifiOn()))){

                    // Reusing STD_NOTIFICATION_ID replaces the notification that startForeground
                    // showed on O and later.
                    mNotificationManager.notify(STD_NOTIFICATION_ID, mStandardNotificationBuilder.build());

                }

            }


        }

    }

    /**
     * Datasaver Notification
     */
    public void launchDataSaverNotification(){
        // Without override, only the "Data Limit" title and app name are posted, with no usage
        // figures.
        launchDataSaverNotification(false);
    }

    /**
     * Does nothing without "advancedDataUsage" access. Each call builds a new builder whose
     * buttons follow the current data-saver status, and on O and later makes the data-saver
     * notification the foreground one. That is why closeStandardNotification checks for it before
     * calling stopForeground.
     */
    public void launchDataSaverNotification(boolean overrideNotification){

        if(Acl.canAccess("advancedDataUsage")){

            Intent mShowAppIntent = new Intent(this, MainActivity.class);

            mDataSaverNotificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_phonelink_erase_black_24dp)
                    .setContentIntent(PendingIntent.getActivity(this, 0, mShowAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCategory(Notification.CATEGORY_STATUS)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                setDataSaverNotificationChannel();
                mDataSaverNotificationBuilder.setChannelId(dataSaverSignalSpyNotificationChannel);
                NotificationService.this.startForeground(DS_NOTIFICATION_ID, mDataSaverNotificationBuilder.build());
            }

            // At the limit status the buttons are "Snooze" and "Cancel Today"; at the warning
            // status there is a single "Close Warning" button; any other status gets no buttons.
            // The broadcasts share request code 0 but use different actions, so they stay distinct
            // PendingIntents.
            if(DataUsageService.getDataSaverStatus() == DataUsageService.DATA_SAVER_SHOW_LIMIT){ //over limit
                Intent snoozeIntent = new Intent(this, NotificationReceiver.class);
                snoozeIntent.setAction("com.dorsator.fispy.SNOOZE_DATA_SAVER");
                PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, 0, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification.Action action1 = new Notification.Action.Builder(R.drawable.ic_snooze_black_24dp, "Snooze", snoozePendingIntent).build();
                mDataSaverNotificationBuilder.addAction(action1);

                Intent cancelTodayIntent = new Intent(this, NotificationReceiver.class);
                cancelTodayIntent.setAction("com.dorsator.fispy.CANCEL_DATA_SAVER_TODAY");
                PendingIntent cancelTodayPendingIntent = PendingIntent.getBroadcast(this, 0, cancelTodayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification.Action action2 = new Notification.Action.Builder(R.drawable.ic_cancel_black_24dp, "Cancel Today", cancelTodayPendingIntent).build();
                mDataSaverNotificationBuilder.addAction(action2);
            }else if(DataUsageService.getDataSaverStatus() == DataUsageService.DATA_SAVER_SHOW_WARNING){ //warning limit

                Intent cancelTodayIntent = new Intent(this, NotificationReceiver.class);
                cancelTodayIntent.setAction("com.dorsator.fispy.CANCEL_DATA_SAVER_WARNING");
                PendingIntent cancelTodayPendingIntent = PendingIntent.getBroadcast(this, 0, cancelTodayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification.Action action2 = new Notification.Action.Builder(R.drawable.ic_cancel_black_24dp, "Close Warning", cancelTodayPendingIntent).build();
                mDataSaverNotificationBuilder.addAction(action2);

            }

            setNotificationFirstLine(mDataSaverNotificationBuilder, "Data Limit");
            setNotificationAppName(mDataSaverNotificationBuilder, FiSpy.getInstance().getAppName());

            mNotificationManager.notify(DS_NOTIFICATION_ID, mDataSaverNotificationBuilder.build());

            // With override on, updateDataSaverNotification fills in the status lines. Its
            // relaunch branch runs only while the builder is null or the stored type differs from
            // the status, and the type is updated before it relaunches, so the recursion stops
            // after at most one extra round.
            if(overrideNotification) updateDataSaverNotification();

        }

    }

    public void closeDataSaverNotification() {

        Log.d("ANDROIDONOTBUT", "closeDataSaverNotification: closing data saver - " + DS_NOTIFICATION_ID);
        mNotificationManager.cancel(DS_NOTIFICATION_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Unlike closeStandardNotification, it calls stopForeground(true) without checking
            // what else is showing, so the notification holding the foreground state is removed as
            // well.
            stopForeground(true);
        }

    }

    /**
     * Launches the notification if the builder is missing, rebuilds it if the status changed since
     * the last build, and then posts the current figures.
     */
    public void updateDataSaverNotification(){

        if(!isDataSaverNotificationAvailable()){ //if it's not running, start it!
            DorsatorLog.d(TAG, "RESTARING STANDARD NOTIFICATION #2b: ");
            launchDataSaverNotification(true);
            return;
        }else if(mDataSaverNotificationType != DataUsageService.getDataSaverStatus()){
            Log.d(TAG, "updateDataSaverNotification: Changing from " + mDataSaverNotificationType + " to " + DataUsageService.getDataSaverStatus());
            Log.d(TAG, "updateDataSaverNotification: now setting " + mDataSaverNotificationType + " to " + DataUsageService.getDataSaverStatus());
            mDataSaverNotificationType = DataUsageService.getDataSaverStatus();
            closeDataSaverNotification();
            launchDataSaverNotification(true);
        }

        if(isDataSaverNotificationAvailable()){

            String sf = "";

            // The second line starts with the VPN note only while the VPN is active. The usage
            // figure is then always added after a space, for example "Data Limit turned on - 120MB
            // used".
            String sl = FiSpy.getInstance().getVpnService() != null && FiSpy.getInstance().getVpnService().isVpnActive() ? "Data Limit turned on -" : "";
            if(DataUsageService.getDataSaverStatus() == DataUsageService.DATA_SAVER_SHOW_LIMIT){
                // For example, a 500 MB limit gives "Daily Limit Reached (500MB)", and a warning
                // at 80% of 400 MB gives "80% of Daily Limit Reached (400MB)". Any other status
                // leaves the first line empty.
                sf = "Daily Limit Reached (" + FiSpy.getInstance().getDataSaverDailyLimit().getLimitAmountMb() + "MB)";
            }else if(DataUsageService.getDataSaverStatus() == DataUsageService.DATA_SAVER_SHOW_WARNING){
                sf = FiSpy.getInstance().getDataSaverDailyLimit().getWarningPercentage() + "% of Daily Limit Reached (" + FiSpy.getInstance().getDataSaverDailyLimit().getWarningAmountMb() + "MB)";
            }

            sl += " " + FiSpy.getInstance().getDataSaverDailyLimit().getCurrentDisplayAmountMb() + "MB used";

            setNotificationFirstLine(mDataSaverNotificationBuilder, sf);
            mDataSaverNotificationBuilder.setWhen(System.currentTimeMillis());

            setNotificationSecondLine(mDataSaverNotificationBuilder, sl.length() > 0 ? sl : null);

            // No category and default priority, so this notification stays more prominent than a
            // pulldown-only standard notification.
            mDataSaverNotificationBuilder.setCategory(null);
            mDataSaverNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);


            mNotificationManager.notify(DS_NOTIFICATION_ID, mDataSaverNotificationBuilder.build());

        }

    }

    @Override
    public void onDestroy() {

        String closeWhenExited = FiSpy.getInstance().getStringPreference("icon_in_tray");
        Log.d(TAG, "onDestroy: closing notification service = " + closeWhenExited);
        // Both notifications are closed for "off", for "off_wifi" while Wi-Fi is on, and for
        // "on_app". Any other value leaves them posted after the service is gone.
        if(closeWhenExited.equals("off") ||
                (closeWhenExited.equals("off_wifi") && FiSpy.getInstance().getPresentConnection().isWifiOn()) ||
                (closeWhenExited.equals("on_app"))){

            closeStandardNotification();
            closeDataSaverNotification();

        }

        if(EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this);

        }

        super.onDestroy();

    }

    /**
     * The default implementation returns false, so onRebind is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        return mBinder;
    }
    /**
     * A local binder: the returned reference can only be used by clients in the same process.
     */
    public class NotificationServiceBinder extends Binder {
        public NotificationService getService() {
            // Return this instance of NotificationService so clients can call public methods
            return NotificationService.this;
        }
    }

    /**
     * Runs when the app's task is removed. Under the same tray rule as onDestroy, it closes only
     * the standard notification and posts the "remove" that pairs with the "add" from
     * onStartCommand. stopSelf then leads to onDestroy, where the isRegistered guard avoids a
     * second unregister.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent){

        super.onTaskRemoved(rootIntent);
        String closeWhenExited = FiSpy.getInstance().getStringPreference("icon_in_tray");
        Log.d(TAG, "onTaskRemoved: closing notification service = " + closeWhenExited);
        if(closeWhenExited.equals("off") ||
                (closeWhenExited.equals("off_wifi") && FiSpy.getInstance().getPresentConnection().isWifiOn()) ||
                (closeWhenExited.equals("on_app"))){

            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            closeStandardNotification();

            EventBus.getDefault().post(new FiSpyServiceSubscriber("remove", this.getClass().getSimpleName()));

            stopSelf();

        }
    }

}
