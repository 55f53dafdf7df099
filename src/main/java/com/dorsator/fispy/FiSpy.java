package com.dorsator.fispy;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dorsator.fispy.data.Acl;
import com.dorsator.fispy.data.ConnectionInfo;
import com.dorsator.fispy.data.ConnectionInfoHistory;
import com.dorsator.fispy.data.DataSaverLimit;
import com.dorsator.fispy.helpers.ConnectionTools;
import com.dorsator.fispy.helpers.DataUsageHelper;
import com.dorsator.fispy.helpers.DatabaseHelper;
import com.dorsator.fispy.helpers.FirebaseHelper;
import com.dorsator.fispy.helpers.IconsHelper;
import com.dorsator.fispy.helpers.LteConnectionTools;
import com.dorsator.fispy.services.DataUsageService;
import com.dorsator.fispy.services.FiSpyService;
import com.dorsator.fispy.services.FiSpyVpnService;
import com.dorsator.fispy.services.NotificationService;
import com.dorsator.signalspy.SignalSpy;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The application object: SignalSpy's monitoring, plus the shared state of the helpers.
 */
public class FiSpy extends SignalSpy {

    /** The SQLite DATETIME text, which sorts as text. */
    public static final SimpleDateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** A date and time with its zone, readable by SimpleDateFormat and Joda alike. */
    public static final SimpleDateFormat DATE_FORMAT_WTZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    public static final DateTimeFormatter DATETIME_FORMAT_WTZ = DateTimeFormat.forPattern(DATE_FORMAT_WTZ.toPattern());
    public static final DateTimeFormatter DATE_FORMAT_DF = DateTimeFormat.mediumDate();
    public static final DateTimeFormatter DATE_FORMAT_TF = DateTimeFormat.shortTime();
    public static final DateTimeFormatter DATE_FORMAT_DTF = DateTimeFormat.mediumDateTime();

    /** The dollars of each SKU of the store; "pro" is an upgrade, not a donation. */
    public static final Map<String, Integer> PRO_DONATE_AMOUNTS = new HashMap<>();
    /** The first donations, which earn the original donator reward. */
    public static final Collection<String> ORIGINAL_DONATOR_LEVELS =
            Arrays.asList("donate1", "donate2", "donate3", "donate4", "donate5");
    /** The donations that make the user a backer. */
    public static final Collection<String> PRO_BACKER_LEVELS = Arrays.asList("donate10", "donate20", "donate50", "donate100");

    static {
        PRO_DONATE_AMOUNTS.put("pro", 0);
        for (int amount : new int[] {1, 2, 3, 4, 5, 10, 20, 50, 100}) {
            PRO_DONATE_AMOUNTS.put("donate" + amount, amount);
        }
    }

    /** How long a connectivity broadcast waits for the next one before the connection is read. */
    private static final long CONNECTION_UPDATE_DELAY_MS = 2000;
    private static final String DATA_SAVER_DAILY_LIMIT = "data_saver_daily_limit";

    private static FiSpy instance;

    /** The SKUs bought in this run; billing keeps no inventory to load. */
    private final Set<String> purchasedSkus = new HashSet<>();
    private final Map<String, String> purchasedSkuIds = new HashMap<>();
    private final Acl acl = new Acl();
    private final ConnectionInfo presentConnection = new ConnectionInfo();
    private final ConnectionInfo cachedConnection = new ConnectionInfo();
    private final Tracker tracker = new Tracker();
    private final DataUsageHelper dataUsageHelper = new DataUsageHelper();
    private ConnectionInfoHistory currentConnectionHistory;
    private boolean connectionHistoryLoaded;
    private IconsHelper iconsHelper;
    private FiSpyService fiSpyService;
    private NotificationService notificationService;

    private CountDownTimer connectionUpdateTimer;
    private String connectionUpdateTriggeredFrom = "";
    private String connectionUpdateState = "";

    private final ServiceConnection fiSpyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fiSpyService = ((FiSpyService.FiSpyServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fiSpyService = null;
        }
    };

    private final ServiceConnection notificationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            notificationService = ((NotificationService.NotificationServiceBinder) service).getService();
            checkUpdateNotifications();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            notificationService = null;
        }
    };

    public static FiSpy getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    /**
     * The value of a setting in the default preferences, "" when it is not set.
     */
    public String getStringPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    public boolean getBooleanPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false);
    }

    /** A number setting; list settings keep their numbers as text. */
    public int getIntPreference(String key) {
        String value = getStringPreference(key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** The app's own settings, apart from the user's preferences. */
    public SharedPreferences getSettings() {
        return getSharedPreferences("fispy_preferences", Context.MODE_PRIVATE);
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public Acl getAclHelper() {
        return acl;
    }

    /** Works the user's access out again, from the purchases when there are any. */
    public void setUserLevel(boolean purchased) {
        acl.setLevel(purchased ? purchasedSkus : Collections.emptySet());
    }

    public Set<String> getPurchasedInfo() {
        return purchasedSkus;
    }

    /** The same set as getPurchasedInfo, to add a purchase to. */
    public Set<String> getPurchasedSkus() {
        return purchasedSkus;
    }

    /** The order id of each purchased SKU. */
    public Map<String, String> getPurchasedSkuIds() {
        return purchasedSkuIds;
    }

    public boolean areSkusLoaded() {
        return true;
    }

    /** The dollars of a SKU of the store. */
    public Integer getStoreItem(String sku) {
        return PRO_DONATE_AMOUNTS.get(sku);
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }

    public FirebaseRemoteConfig getRemoteConfigHelper() {
        return FirebaseRemoteConfig.getInstance();
    }

    public DataUsageHelper getDataUsageHelper() {
        return dataUsageHelper;
    }

    public DataSaverLimit getDataSaverDailyLimit() {
        String stored = getSettings().getString(DATA_SAVER_DAILY_LIMIT, null);
        return stored == null ? DataSaverLimit.initDataSaverLimit(0) : new Gson().fromJson(stored, DataSaverLimit.class);
    }

    public void setDataSaverDailyLimit(DataSaverLimit dataSaverLimit) {
        getSettings().edit().putString(DATA_SAVER_DAILY_LIMIT, new Gson().toJson(dataSaverLimit)).apply();
    }

    /** The live connection that ConnectionTools keeps current. */
    public ConnectionInfo getPresentConnection() {
        return presentConnection;
    }

    /** The last connection that had a mobile signal. */
    public ConnectionInfo getCachedConnection() {
        return cachedConnection;
    }

    /** The open history record; at first the latest one stored. */
    public ConnectionInfoHistory getCurrentConnectionHistory() {
        if (!connectionHistoryLoaded) {
            connectionHistoryLoaded = true;
            currentConnectionHistory = getDatabaseHelper().getLatestConnectionHistory();
        }
        return currentConnectionHistory;
    }

    public void setCurrentConnectionHistory(ConnectionInfoHistory connectionInfoHistory) {
        connectionHistoryLoaded = true;
        currentConnectionHistory = connectionInfoHistory;
    }

    /** After the history is cleared, the next change opens a new record. */
    public void resetCurrentConnectionHistory() {
        setCurrentConnectionHistory(null);
    }

    /** The last known location, or null without the location permission. */
    public Location getLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = getSystemService(LocationManager.class);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(this);
    }

    public ConnectionTools getConnectionTools() {
        return ConnectionTools.getInstance(this);
    }

    public LteConnectionTools getLteConnectionTools() {
        return LteConnectionTools.getInstance(this);
    }

    public FirebaseHelper getFirebaseHelper() {
        return FirebaseHelper.getInstance();
    }

    /** The icons of the operators, kept in step with the database's "operators" node. */
    public IconsHelper getIconsHelper() {
        if (iconsHelper == null) {
            iconsHelper = IconsHelper.getInstance();
            FirebaseDatabase.getInstance().getReference("operators").addValueEventListener(iconsHelper);
        }
        return iconsHelper;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    /** The running main service, or null. */
    public FiSpyService getFiSpyService() {
        return fiSpyService;
    }

    public void startFiSpyService() {
        Intent intent = new Intent(this, FiSpyService.class);
        startService(intent);
        bindService(intent, fiSpyConnection, Context.BIND_AUTO_CREATE);
    }

    public void checkStartFiSpyService() {
        if (fiSpyService == null) {
            startFiSpyService();
        }
    }

    public void checkStartDataUsageMonitor() {
        if (fiSpyService != null && fiSpyService.getDataUsageService() != null) {
            fiSpyService.getDataUsageService().checkStartDataUsageMonitor();
        }
    }

    /** The running notification service, or null. */
    public NotificationService getNotificationService() {
        return notificationService;
    }

    /** Starts the notification service, or refreshes its notification: the data saver's if due. */
    public void checkUpdateNotifications() {
        if (notificationService == null) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
            bindService(intent, notificationConnection, Context.BIND_AUTO_CREATE);
        } else if (DataUsageService.getDataSaverStatus() != DataUsageService.DATA_SAVER_SHOW_NONE) {
            notificationService.updateDataSaverNotification();
        } else {
            notificationService.updateStandardNotification();
        }
    }

    /** The running data saver, or null. */
    public FiSpyVpnService getVpnService() {
        return FiSpyVpnService.getInstance();
    }

    public void startVpnService() {
        startService(new Intent(this, FiSpyVpnService.class));
    }

    public CountDownTimer getConnectionUpdateTimer() {
        return connectionUpdateTimer;
    }

    public void setConnectionUpdateTimer(CountDownTimer connectionUpdateTimer) {
        this.connectionUpdateTimer = connectionUpdateTimer;
    }

    public long getConnectionUpdateTimerTime() {
        return CONNECTION_UPDATE_DELAY_MS;
    }

    public String getConnectionUpdateTriggeredFrom() {
        return connectionUpdateTriggeredFrom;
    }

    public void setConnectionUpdateTriggeredFrom(String connectionUpdateTriggeredFrom) {
        this.connectionUpdateTriggeredFrom = connectionUpdateTriggeredFrom;
    }

    public String getConnectionUpdateState() {
        return connectionUpdateState;
    }

    public void setConnectionUpdateState(String connectionUpdateState) {
        this.connectionUpdateState = connectionUpdateState;
    }
}
