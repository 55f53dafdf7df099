/*
 * Keeps FiSpy's present ConnectionInfo in step with the device. getConnection reads the connection
 * type, airplane mode, Wi-Fi data, operator, radio technology, roaming, mobile data and signal
 * strength into two lists of ConnectionInfoField, then hands each list to checkSetTriggerChanged.
 * The operator is found by an MCC+MNC that the mccmnc_detection preference chooses. The LTE band
 * arrives later through a callback and goes through the same check. One instance, bound to the
 * application context, is shared through getInstance, and its other helpers read the same
 * TelephonyManager.
 */
package com.dorsator.fispy.helpers;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.signal.CellInfoMapper;
import app.signal.MobileSignalMonitor;
import app.signal.NetworkTypeMapperKt;
import app.signal.WifiDataCollector;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.ConnectionInfo;
import com.dorsator.fispy.data.ConnectionInfoField;
import com.dorsator.fispy.data.FirebaseNetworkOperator;
import com.dorsator.fispy.data.NetworkRecord;
import com.dorsator.fispy.events.InitialLoadEvent;
import com.dorsator.fispy.events.triggers.ChangeLevel1000;
import com.dorsator.fispy.events.triggers.ChangeLevel500;
import com.dorsator.signalspy.models.SignalStrengthDetails;
import com.dorsator.signalspy.models.WifiData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import unnamed.ConnectionType;
import unnamed.NetworkType;
import unnamed.OverrideNetworkType;

/**
 * Reads the device's connection into FiSpy's present ConnectionInfo: network changes go out as
 * ChangeLevel1000, signal changes as ChangeLevel500.
 */
public class ConnectionTools {

    private static final String TAG = "ConnectionTools";

    private static ConnectionTools instance;

    private final Context context;
    private final TelephonyManager telephonyManager;

    public static synchronized ConnectionTools getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no Activity; the
            // context passed to later calls is ignored.
            instance = new ConnectionTools(context.getApplicationContext());
        }
        return instance;
    }

    private ConnectionTools(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Reads the connection for the first time, then tells the screens that it is there. */
    public void initiateConnectionInfo() {
        // The sticky post comes after the first read so screens find the present connection
        // filled, and screens that register later still receive it. The LTE band may still arrive
        // afterwards.
        getConnection("initial", "");
        EventBus.getDefault().postSticky(new InitialLoadEvent());
    }

    public void getConnection(String triggeredFrom) {
        getConnection(triggeredFrom, "");
    }

    /**
     * Reads the connection after a change of the given source ("wifi", "mobile", "airplaneMode")
     * and state ("connected", "disconnected").
     */
    public void getConnection(String triggeredFrom, String state) {
        DorsatorLog.d(TAG, "getConnection: " + triggeredFrom + "/" + state);
        // present is changed in place: the operator is set on it directly, and the field lists are
        // applied to it at the end.
        ConnectionInfo present = FiSpy.getInstance().getPresentConnection();
        CellInfoMapper mapper = new CellInfoMapper();
        ConnectionType type = mapper.getNetworkType(context);
        // Any type other than WIFI or MOBILE, such as no connection at all, is stored as null.
        String connectionType = type == ConnectionType.WIFI ? "wifi" : type == ConnectionType.MOBILE ? "mobile" : null;

        List<ConnectionInfoField> network = new ArrayList<>();
        List<ConnectionInfoField> signal = new ArrayList<>();
        // ConnectionType goes first: setting it clears the Wi-Fi fields when Wi-Fi goes away.
        network.add(new ConnectionInfoField(ConnectionInfo.CONNECTION_TYPE_FIELD, connectionType));
        network.add(new ConnectionInfoField(ConnectionInfo.AIRPLANE_MODE_FIELD, mapper.isAirplaneModeOn(context)));

        // Wi-Fi details are read only while the connection type is wifi; otherwise neither list
        // carries any Wi-Fi field.
        if ("wifi".equals(connectionType)) {
            WifiData wifi = new WifiDataCollector().readConnectionData(context);
            // The network name goes to the network list, while level, dBm, speed, frequency and
            // channel go to the signal list. A change of Wi-Fi network and a change of its
            // strength are therefore reported with different trigger classes.
            network.add(new ConnectionInfoField(ConnectionInfo.WIFI_NETWORK_FIELD, wifi.getWifiNetwork()));
            signal.add(new ConnectionInfoField(ConnectionInfo.WIFI_SIGNAL_LEVEL_FIELD, wifi.getWifiSignalLevel()));
            signal.add(new ConnectionInfoField(ConnectionInfo.WIFI_SIGNAL_DBM_FIELD, wifi.getWifiSignalDbm()));
            signal.add(new ConnectionInfoField(ConnectionInfo.WIFI_SPEED_FIELD, wifi.getWifiSpeed()));
            signal.add(new ConnectionInfoField(ConnectionInfo.WIFI_FREQUENCY_FIELD, wifi.getWifiFrequency()));
            signal.add(new ConnectionInfoField(ConnectionInfo.WIFI_CHANNEL_FIELD, wifi.getWifiChannel()));
        }

        NetworkRecord record = getCurrentNetworkRecord();
        String detection = FiSpy.getInstance().getStringPreference("mccmnc_detection");
        // "networkOperator" picks the registered network's MCC+MNC and "simOperator" the SIM's;
        // any other value, including null, falls back to the record's getUseMccMnc.
        String mobileNetworkId = "networkOperator".equals(detection) ? record.getOperator()
                : "simOperator".equals(detection) ? record.getSimOperator() : record.getUseMccMnc();
        // An empty id becomes null, so no operator lookup and no subscriber history write is made
        // for it.
        if (mobileNetworkId != null && mobileNetworkId.isEmpty()) {
            mobileNetworkId = null;
        }
        // For an id the operators node lacks, getNetworkOperator marks it in requested_operators
        // on every call and returns an unresolved operator. Without an id, present gets null.
        FirebaseNetworkOperator operator = mobileNetworkId == null ? null
                : FiSpy.getInstance().getFirebaseHelper().getNetworkOperator(mobileNetworkId);
        present.setFirebaseNetworkOperator(operator);
        network.add(new ConnectionInfoField(ConnectionInfo.MOBILE_NETWORK_ID_FIELD, mobileNetworkId));
        network.add(new ConnectionInfoField(ConnectionInfo.MOBILE_NETWORK_DETECTION_METHOD_FIELD, detection));
        // A null operator and an unresolved one both give "Unknown Network".
        network.add(new ConnectionInfoField(ConnectionInfo.MOBILE_NETWORK_NAME_FIELD,
                operator != null && operator.isResolved() ? operator.getName() : "Unknown Network"));
        network.add(new ConnectionInfoField(ConnectionInfo.MOBILE_SIGNAL_TYPE_FIELD, networkType()));
        network.add(new ConnectionInfoField(ConnectionInfo.ROAMING_FIELD, telephonyManager.isNetworkRoaming()));
        network.add(new ConnectionInfoField(ConnectionInfo.MOBILE_DATA_FIELD,
                new MobileSignalMonitor().isDataConnected(context, telephonyManager)));

        // getSignalStrength exists only from API 28. On older versions, or when it returns null,
        // no mobile signal fields are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength signalStrength = telephonyManager.getSignalStrength();
            if (signalStrength != null) {
                SignalStrengthDetails details = mapper.getSignalStrengthDetails(signalStrength);
                signal.add(new ConnectionInfoField(ConnectionInfo.MOBILE_SIGNAL_DBM_FIELD, details.getDbm()));
                signal.add(new ConnectionInfoField(ConnectionInfo.MOBILE_SIGNAL_LEVEL_FIELD, details.getLevel()));
            }
        }

        // The history is written only when both the subscriber id and an MCC+MNC are known. The id
        // is stored as a number, so "310260" becomes 310260.
        if (record.getImsi() != null && mobileNetworkId != null) {
            FiSpy.getInstance().getDatabaseHelper()
                    .insertOrUpdateSubscriberIdHistory(record.getImsi(), Integer.valueOf(mobileNetworkId));
        }

        // The network list is checked first, then the signal list, each reported with its own
        // trigger class.
        present.checkSetTriggerChanged(network, ChangeLevel1000.class);
        present.checkSetTriggerChanged(signal, ChangeLevel500.class);
        // The cached connection is initialised from present only once present holds a mobile dBm.
        if (present.getMobileSignalDbm() != null) {
            FiSpy.getInstance().getCachedConnection().init(present);
        }

        // The band comes back through a callback, possibly after getConnection has returned, so it
        // is checked on its own as a signal-level change. A null band stores null in the band
        // field.
        FiSpy.getInstance().getLteConnectionTools().getLteBand(bandDetails -> {
            present.setLteBandDetails(bandDetails);
            List<ConnectionInfoField> band = new ArrayList<>();
            band.add(new ConnectionInfoField(ConnectionInfo.MOBILE_SIGNAL_BAND_FIELD,
                    bandDetails == null ? null : bandDetails.toString()));
            present.checkSetTriggerChanged(band, ChangeLevel500.class);
        });
    }

    /** The network operator, SIM and subscriber as TelephonyManager reports them. */
    public NetworkRecord getCurrentNetworkRecord() {
        String subscriberId;
        try {
            // A null subscriber id makes getConnection skip the subscriber id history.
            subscriberId = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            // Apps that are not the carrier's may not read the subscriber id
            subscriberId = null;
        }
        return new NetworkRecord(telephonyManager.getNetworkOperator(), telephonyManager.getNetworkOperatorName(),
                telephonyManager.getSimOperator(), telephonyManager.getSimOperatorName(), subscriberId,
                telephonyManager.isNetworkRoaming());
    }

    /** The cell identity of the serving LTE cell in hexadecimal, "-" without one. */
    public String getGCI() {
        try {
            // Only the first registered LTE cell counts; neighbouring LTE cells and cells of other
            // technologies are passed over.
            List<CellInfo> cells = telephonyManager.getAllCellInfo();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    if (cell instanceof CellInfoLte && cell.isRegistered()) {
                        // For example, a cell identity of 43981 gives "ABCD".
                        return Integer.toHexString(((CellInfoLte) cell).getCellIdentity().getCi()).toUpperCase();
                    }
                }
            }
        } catch (SecurityException e) {
            DorsatorLog.d(TAG, "getGCI: no location permission");
        }
        // This is also returned when the permission is missing or no cell list is available.
        return "-";
    }

    /**
     * Sends the present network and the user's message to the reported networks, then runs
     * onSuccess or onError on the main thread.
     */
    public void reportNetwork(String message, final GenericCallback onSuccess, final GenericCallback onError) {
        NetworkRecord record = getCurrentNetworkRecord();
        Map<String, Object> report = new HashMap<>();
        report.put("message", message);
        report.put("network_operator", record.getOperator());
        report.put("network_operator_name", record.getName());
        report.put("sim_operator", record.getSimOperator());
        report.put("sim_operator_name", record.getSimName());
        report.put("mcc_mnc", record.getUseMccMnc());
        report.put("roaming", record.getIsRoaming());
        report.put("mccmnc_detection", FiSpy.getInstance().getStringPreference("mccmnc_detection"));
        // Each report adds a new document with a generated id, so sending twice stores two
        // reports; task.isSuccessful picks which callback runs.
        FiSpy.getInstance().getFirebaseHelper().getFirestore().collection("reported_networks").add(report)
                .addOnCompleteListener(task -> (task.isSuccessful() ? onSuccess : onError).run());
    }

    /** The text of the notification's main line. */
    public String getDescription(ConnectionInfo connectionInfo) {
        return connectionInfo.getBasicDescription();
    }

    /** The radio technology, such as "LTE". */
    public String networkType() {
        // The code is used as an index into NetworkType's declaration order, and a code at or
        // beyond the number of constants falls back to UNKNOWN. The override is always NONE, so
        // the label depends only on that code.
        int code = telephonyManager.getNetworkType();
        NetworkType[] types = NetworkType.values();
        return NetworkTypeMapperKt.mapNetworkType(code < types.length ? types[code] : NetworkType.UNKNOWN,
                OverrideNetworkType.OVERRIDE_NETWORK_TYPE_NONE);
    }
}
