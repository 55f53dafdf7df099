/*
 * Holds a snapshot of the device's connection state (connection type, Wi-Fi details, cell details,
 * roaming, airplane-mode and mobile-data flags) and turns incoming field updates into change
 * events and history records. Updates arrive as ConnectionInfoField name/value pairs.
 * checkSetTriggerChanged calls getters reflectively to find which values differ, applies those
 * values to the app's present connection through setters found the same way, and posts a
 * change-level event on EventBus. postChangeCheck then clears fields tied to a changed network and
 * either updates the current history record or creates a new one. The reflection relies on each
 * field-name constant matching a get/set pair and on FIELD_TYPE_MAP giving each setter's parameter
 * type.
 */
package com.dorsator.fispy.data;

import android.util.Log;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.events.triggers.ChangeLevelBase;
import com.dorsator.fispy.helpers.DatabaseHelper;
import com.dorsator.fispy.helpers.LteConnectionTools;
import com.dorsator.fispy.helpers.DorsatorLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class ConnectionInfo {
    private static final String TAG = "ConnectionInfo";

    // field names, used to build getter/setter names via reflection
    public static final String CONNECTION_TYPE_FIELD = "ConnectionType";
    public static final String WIFI_NETWORK_FIELD = "WifiNetwork";
    public static final String WIFI_SIGNAL_LEVEL_FIELD = "WifiSignalLevel";
    public static final String WIFI_SIGNAL_DBM_FIELD = "WifiSignalDbm";
    public static final String WIFI_SPEED_FIELD = "WifiSpeed";
    public static final String WIFI_FREQUENCY_FIELD = "WifiFrequency";
    public static final String WIFI_CHANNEL_FIELD = "WifiChannel";
    public static final String MOBILE_NETWORK_ID_FIELD = "MobileNetworkId";
    public static final String MOBILE_NETWORK_DETECTION_METHOD_FIELD = "MobileNetworkDetectionMethod";
    public static final String MOBILE_NETWORK_NAME_FIELD = "MobileNetworkName";
    public static final String MOBILE_SIGNAL_LEVEL_FIELD = "MobileSignalLevel";
    public static final String MOBILE_SIGNAL_DBM_FIELD = "MobileSignalDbm";
    public static final String MOBILE_SIGNAL_TYPE_FIELD = "MobileSignalType";
    public static final String MOBILE_SIGNAL_BAND_FIELD = "MobileSignalBand";
    public static final String ROAMING_FIELD = "Roaming";
    public static final String AIRPLANE_MODE_FIELD = "AirplaneMode";
    public static final String MOBILE_DATA_FIELD = "MobileData";

    /**
     * Fields whose change (network ID, connection type or Wi-Fi network) makes postChangeCheck
     * create a new history record instead of updating the current one.
     */
    public static final ArrayList<String> TRIGGER_NEW_HISTORY_FIELDS = new ArrayList<String>();
    /**
     * Signal and status detail fields, kept apart from the identity fields above that start a new
     * record.
     */
    public static final ArrayList<String> HISTORY_DETAILS_FIELDS = new ArrayList<String>();
    /**
     * Setter parameter type for each field name, used by setChanged to look up setters
     * reflectively. Every field-name constant above has an entry, and the class must match the
     * setter's declared parameter type exactly (for example Integer.class for setWifiSpeed), or
     * getMethod fails.
     */
    public static final HashMap<String,Class> FIELD_TYPE_MAP = new HashMap<String,Class>();
    
    static {
      TRIGGER_NEW_HISTORY_FIELDS.add(MOBILE_NETWORK_ID_FIELD);
      TRIGGER_NEW_HISTORY_FIELDS.add(CONNECTION_TYPE_FIELD);
      TRIGGER_NEW_HISTORY_FIELDS.add(WIFI_NETWORK_FIELD);

      HISTORY_DETAILS_FIELDS.add(WIFI_SIGNAL_LEVEL_FIELD);
      HISTORY_DETAILS_FIELDS.add(WIFI_SIGNAL_DBM_FIELD);
      HISTORY_DETAILS_FIELDS.add(WIFI_FREQUENCY_FIELD);
      HISTORY_DETAILS_FIELDS.add(WIFI_SPEED_FIELD);
      HISTORY_DETAILS_FIELDS.add(WIFI_CHANNEL_FIELD);
      HISTORY_DETAILS_FIELDS.add(MOBILE_SIGNAL_LEVEL_FIELD);
      HISTORY_DETAILS_FIELDS.add(MOBILE_SIGNAL_DBM_FIELD);
      HISTORY_DETAILS_FIELDS.add(MOBILE_SIGNAL_TYPE_FIELD);
      HISTORY_DETAILS_FIELDS.add(MOBILE_SIGNAL_BAND_FIELD);
      HISTORY_DETAILS_FIELDS.add(ROAMING_FIELD);
      HISTORY_DETAILS_FIELDS.add(MOBILE_DATA_FIELD);

      FIELD_TYPE_MAP.put(CONNECTION_TYPE_FIELD, String.class);
      FIELD_TYPE_MAP.put(WIFI_NETWORK_FIELD, String.class);
      FIELD_TYPE_MAP.put(WIFI_SIGNAL_LEVEL_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(WIFI_SIGNAL_DBM_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(WIFI_FREQUENCY_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(WIFI_SPEED_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(WIFI_CHANNEL_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(MOBILE_NETWORK_ID_FIELD, String.class);
      FIELD_TYPE_MAP.put(MOBILE_NETWORK_DETECTION_METHOD_FIELD, String.class);
      FIELD_TYPE_MAP.put(MOBILE_NETWORK_NAME_FIELD, String.class);
      FIELD_TYPE_MAP.put(MOBILE_SIGNAL_LEVEL_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(MOBILE_SIGNAL_DBM_FIELD, Integer.class);
      FIELD_TYPE_MAP.put(MOBILE_SIGNAL_TYPE_FIELD, String.class);
      FIELD_TYPE_MAP.put(MOBILE_SIGNAL_BAND_FIELD, String.class);
      FIELD_TYPE_MAP.put(ROAMING_FIELD, Boolean.class);
      FIELD_TYPE_MAP.put(AIRPLANE_MODE_FIELD, Boolean.class);
      FIELD_TYPE_MAP.put(MOBILE_DATA_FIELD, Boolean.class);
    }

    private String connectionType; // e.g. "wifi"

    // wifi details
    private String wifiNetwork;
    private Integer wifiSignalLevel;
    private Integer wifiSignalDbm;
    private Integer wifiFrequency;  // in MHz
    private Integer wifiSpeed;        // Speed
    private Integer wifiChannel;

    // cell details
    private String mobileNetworkId;   // "310260" or "310150"
    private String mobileNetworkDetectionMethod = null;
    private String mobileNetworkName; // "T-Mobile" or "FIRSTNET(AT&T)"
    /**
     * Starts at 0 while the other mobile numbers start null; resetMobileInfo can still set it to
     * null later.
     */
    private Integer mobileSignalLevel = 0;
    private Integer mobileSignalDbm;
    private String mobileSignalType;     // LTE etc
    private String mobileSignalBand;
    private LteConnectionTools.LteBandDetails lteBandDetails;

    // status information
    private Boolean roaming = false;
    /**
     * These Boolean wrappers start as false because getBasicDescription and the icon methods unbox
     * airplaneMode directly. resetWifiInfo and resetMobileInfo can later set roaming and
     * mobileData to null.
     */
    private Boolean airplaneMode = false;
    private Boolean mobileData = false;

    /**
     * Operator details used only for icon choice here; null is treated as an unknown operator.
     */
    private FirebaseNetworkOperator firebaseNetworkOperator;

    // update info
    private DateTime lastUpdated;

    public ConnectionInfo() {
    }

    /**
     * Copies every tracked connection field and lastUpdated from cinfo; firebaseNetworkOperator
     * and lteBandDetails are not copied. ConnectionInfoHistory uses this to snapshot the current
     * state.
     */
    public void init(ConnectionInfo cinfo) {
        this.connectionType = cinfo.getConnectionType();

        this.wifiNetwork = cinfo.getWifiNetwork();
        this.wifiSignalLevel = cinfo.getWifiSignalLevel();
        this.wifiSignalDbm = cinfo.getWifiSignalDbm();
        this.wifiFrequency = cinfo.getWifiFrequency();
        this.wifiSpeed = cinfo.getWifiSpeed();
        this.wifiChannel = cinfo.getWifiChannel();

        this.mobileNetworkId = cinfo.getMobileNetworkId();
        this.mobileNetworkDetectionMethod = cinfo.getMobileNetworkDetectionMethod();
        this.mobileNetworkName = cinfo.getMobileNetworkName();
        this.mobileSignalLevel = cinfo.getMobileSignalLevel();
        this.mobileSignalDbm = cinfo.getMobileSignalDbm();
        this.mobileSignalType = cinfo.getMobileSignalType();
        this.mobileSignalBand = cinfo.getMobileSignalBand();

        this.roaming = cinfo.getRoaming();
        this.airplaneMode = cinfo.getAirplaneMode();
        this.mobileData = cinfo.getMobileData();

        this.lastUpdated = cinfo.getLastUpdated();

    }

    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "connectionType='" + connectionType + '\'' +
                ", wifiNetwork='" + wifiNetwork + '\'' +
                ", wifiSignalLevel=" + wifiSignalLevel +
                ", wifiSignalDbm=" + wifiSignalDbm +
                ", wifiFrequency=" + wifiFrequency +
                ", wifiSpeed=" + wifiSpeed +
                ", mobileNetworkId='" + mobileNetworkId + '\'' +
                ", mobileNetworkDetectionMethod='" + mobileNetworkDetectionMethod + '\'' +
                ", mobileNetworkName='" + mobileNetworkName + '\'' +
                ", mobileSignalLevel=" + mobileSignalLevel +
                ", mobileSignalDbm=" + mobileSignalDbm +
                ", mobileSignalType='" + mobileSignalType + '\'' +
                ", mobileSignalBand=" + mobileSignalBand +
                ", roaming=" + roaming +
                ", airplaneMode=" + airplaneMode +
                '}';
    }

    /**
     * A null or blank type gives "Airplane Mode" when airplane mode is on, otherwise "Unknown".
     * The type "wifi" gives the Wi-Fi network name, and any other type gives the mobile network
     * name.
     */
    public String getBasicDescription() {
        DorsatorLog.d(TAG, "ConnectionType = -" + getConnectionType() + "-");
        String result = "Unknown";
        if (getConnectionType() == null || getConnectionType().trim().equals("")) {
            if (getAirplaneMode()) {
                result = "Airplane Mode";
            }
        } else if (getConnectionType().equals("wifi")) {
            result = "Connected to WIFI (" + getWifiNetwork() + ")";
        } else {
            result = "Connected to " + this.getMobileNetworkName();
        }
        return result;
    }

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * When the previous type was "wifi", the old Wi-Fi details are nulled first so they do not
     * carry over to the new connection. The null check is needed because clearConnectionTypeExtras
     * calls equals on the old type.
     */
    public void setConnectionType(String connectionType) {
        if(this.connectionType!=null) {
            clearConnectionTypeExtras(this.connectionType);
        }
        this.connectionType = connectionType;
    }

    /**
     * Clears frequency, dBm, network name, speed and signal level, but leaves wifiChannel
     * untouched. Any old type other than "wifi" clears nothing.
     */
    private void clearConnectionTypeExtras(String oldConnectionType) {
        if(oldConnectionType.equals("wifi")) {
            this.setWifiFrequency(null);
            this.setWifiSignalDbm(null);
            this.setWifiNetwork(null);
            this.setWifiSpeed(null);
            this.setWifiSignalLevel(null);
        }

    }

    public String getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(String wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public Integer getWifiSignalLevel() {
        return wifiSignalLevel;
    }

    public void setWifiSignalLevel(Integer wifiSignalLevel) {
        this.wifiSignalLevel = wifiSignalLevel;
    }

    public Integer getWifiSignalDbm() {
        return wifiSignalDbm;
    }

    public void setWifiSignalDbm(Integer wifiSignalDbm) {
        this.wifiSignalDbm = wifiSignalDbm;
    }

    public Integer getWifiSpeed() {
        return wifiSpeed;
    }

    public void setWifiSpeed(Integer wifiSpeed) {
        this.wifiSpeed = wifiSpeed;
    }

    public String getMobileNetworkId() {
        return mobileNetworkId;
    }

    public void setMobileNetworkId(String mobileNetworkId) {
        this.mobileNetworkId = mobileNetworkId;
    }

    public String getMobileNetworkDetectionMethod() {
        return mobileNetworkDetectionMethod;
    }

    public void setMobileNetworkDetectionMethod(String mobileNetworkDetectionMethod) {
        this.mobileNetworkDetectionMethod = mobileNetworkDetectionMethod;
    }

    public String getMobileNetworkName() {
        return mobileNetworkName;
    }

    public void setMobileNetworkName(String mobileNetworkName) {
        this.mobileNetworkName = mobileNetworkName;
    }

    public Integer getMobileSignalLevel() {
        return mobileSignalLevel;
    }

    public void setMobileSignalLevel(Integer mobileSignalLevel) {
        this.mobileSignalLevel = mobileSignalLevel;
    }

    public Integer getMobileSignalDbm() {
        return mobileSignalDbm;
    }

    public void setMobileSignalDbm(Integer mobileSignalDbm) {
        this.mobileSignalDbm = mobileSignalDbm;
    }

    public String getMobileSignalType() {
        return mobileSignalType;
    }

    public void setMobileSignalType(String mobileSignalType) {
        this.mobileSignalType = mobileSignalType;
    }

    public String getMobileSignalBand() {
        return this.mobileSignalBand;
    }

    public void setMobileSignalBand(String mobileSignalBand) {
        this.mobileSignalBand = mobileSignalBand;
    }

    public Integer getWifiFrequency() {
        return wifiFrequency;
    }

    public void setWifiFrequency(Integer wifiFrequency) {
        this.wifiFrequency = wifiFrequency;
    }

    public Integer getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(Integer wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    /**
     * Derives the channel from the stored frequency, or returns null when no frequency is stored;
     * the wifiChannel field itself is not changed.
     */
    public Integer computeWifiChannel() {
        if (this.getWifiFrequency()!=null) {
            return this.computeWifiChannel(this.getWifiFrequency());
        } else {
            return null;
        }
    }

    /**
     * Unboxes frequency, so it must not be null. In the 2.4 GHz band, (2437 - 2407) / 5 gives
     * channel 6. In the 5 GHz band, 34 + (5180 - 5170) / 5 gives channel 36. Integer division
     * drops any remainder.
     */
    public Integer computeWifiChannel(Integer frequency) {
      // below 5169 MHz treat as the 2.4 GHz band, otherwise as the 5 GHz band
      if(frequency < 5169) {
          int chan = (frequency-2407)/5;
          return chan;
      } else {
          int chan = 34;
          chan = chan + ((frequency-5170)/5);
          return chan;
      }
    }

    /**
     * instanceof is false for null, so a missing frequency gives an empty string. Above 5000 MHz
     * gives "5GHz", 2001 to 5000 MHz (for example 2437) gives "2.4GHz", and 2000 or below gives an
     * empty string.
     */
    public String getWifiGHz() {
        if( this.getWifiFrequency() instanceof Integer ) {
            if(this.getWifiFrequency() > 5000 ) {
                return "5GHz";
            } else if (this.getWifiFrequency() > 2000 ) {
                return "2.4GHz";
            }
        }
        return "";
    }

    public Boolean getRoaming() {
        return roaming;
    }

    public void setRoaming(Boolean roaming) {
        this.roaming = roaming;
    }

    public Boolean getAirplaneMode() {
        return airplaneMode;
    }

    public void setAirplaneMode(Boolean airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    public Boolean getMobileData() {
        return mobileData;
    }

    public void setMobileData(Boolean mobileData) {
        this.mobileData = mobileData;
    }

    public DateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(DateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Nulls the Wi-Fi details plus mobileData and roaming, except any field named in
     * changedFieldNames, so values applied by the same update survive. For example, changes
     * {WifiNetwork, WifiSignalDbm} keep those two and null the channel, frequency, level, speed,
     * mobileData and roaming.
     */
    public void resetWifiInfo(ArrayList<String> changedFieldNames) {
                    DorsatorLog.d("NEWERHISTORY", "Resetting Wifi: " + changedFieldNames);
                    if(!changedFieldNames.contains(WIFI_CHANNEL_FIELD)) {
                        this.setWifiChannel(null);
                    }
                    if(!changedFieldNames.contains(WIFI_FREQUENCY_FIELD)) {
                        this.setWifiFrequency(null);
                    }
                    if(!changedFieldNames.contains(WIFI_NETWORK_FIELD)) {
                        this.setWifiNetwork(null);
                    }
                    if(!changedFieldNames.contains(WIFI_SIGNAL_DBM_FIELD)) {
                        this.setWifiSignalDbm(null);
                    }
                    if(!changedFieldNames.contains(WIFI_SIGNAL_LEVEL_FIELD)) {
                        this.setWifiSignalLevel(null);
                    }
                    if(!changedFieldNames.contains(WIFI_SPEED_FIELD)) {
                        this.setWifiSpeed(null);
                    }
                    if(!changedFieldNames.contains(MOBILE_DATA_FIELD)) {
                        this.setMobileData(null);
                    }
                    if(!changedFieldNames.contains(ROAMING_FIELD)) {
                        this.setRoaming(null);
                    }
    }

    /**
     * Uses the same scheme as resetWifiInfo for the cell fields plus mobileData and roaming.
     * Anything not named in changedFieldNames becomes null, so details from the previous network
     * do not reach the next history snapshot.
     */
    public void resetMobileInfo(ArrayList<String> changedFieldNames) {
        DorsatorLog.d("NEWERHISTORY", "Resetting Mobile: " + changedFieldNames);
        if(!changedFieldNames.contains(MOBILE_NETWORK_ID_FIELD)) {
            this.setMobileNetworkId(null);
        }
        if(!changedFieldNames.contains(MOBILE_NETWORK_DETECTION_METHOD_FIELD)) {
            this.setMobileNetworkDetectionMethod(null);
        }
        if(!changedFieldNames.contains(MOBILE_NETWORK_NAME_FIELD)) {
            this.setMobileNetworkName(null);
        }
        if(!changedFieldNames.contains(MOBILE_SIGNAL_BAND_FIELD)) {
            this.setMobileSignalBand(null);
        }
        if(!changedFieldNames.contains(MOBILE_SIGNAL_LEVEL_FIELD)) {
            this.setMobileSignalLevel(null);
        }
        if(!changedFieldNames.contains(MOBILE_SIGNAL_DBM_FIELD)) {
            this.setMobileSignalDbm(null);
        }
        if(!changedFieldNames.contains(MOBILE_SIGNAL_TYPE_FIELD)) {
            this.setMobileSignalType(null);
        }
        if(!changedFieldNames.contains(MOBILE_DATA_FIELD)) {
            this.setMobileData(null);
        }
        if(!changedFieldNames.contains(ROAMING_FIELD)) {
            this.setRoaming(null);
        }
    }

    /**
     * A new mobile network ID or any airplane-mode change resets the cell fields. A new Wi-Fi
     * network or any airplane-mode change resets the Wi-Fi fields, so an airplane-mode change
     * clears both groups. Other changes, such as signal strength alone, clear nothing.
     */
    public void clearRelatedFields(ArrayList<String> changedFieldNames) {
        DorsatorLog.d("NEWHISTORY", "All fields are " + changedFieldNames);
        if(changedFieldNames.contains(MOBILE_NETWORK_ID_FIELD) ||
                changedFieldNames.contains(ConnectionInfo.AIRPLANE_MODE_FIELD)) {
            DorsatorLog.d("NEWHISTORY", "resetting mobile info");
            this.resetMobileInfo(changedFieldNames);
            DorsatorLog.d("NEWHISTORY", "reset to " + this);
        }
        if(changedFieldNames.contains(WIFI_NETWORK_FIELD) ||
                changedFieldNames.contains(ConnectionInfo.AIRPLANE_MODE_FIELD)) {
           DorsatorLog.d("NEWHISTORY", "resetting wifi info");
           this.resetWifiInfo(changedFieldNames);
       }
    }

    /**
     * Runs after an update has been applied. It collapses the changed fields into a name-to-value
     * map, where a repeated name keeps its last value, then clears related fields and records
     * history from this object's current state.
     */
    public void postChangeCheck(List<ConnectionInfoField> changedCifs) {

        DorsatorLog.d("NEWERHISTORY", "changedCifs = " + changedCifs);
        HashMap<String,Object> changedFields = new HashMap<String,Object>();
        for (ConnectionInfoField cif : changedCifs) {
            changedFields.put(cif.getFieldName(), cif.getValue());
        }

        ArrayList<String> changedFieldNames = new ArrayList<String>(changedFields.keySet());
        DatabaseHelper databaseHelper =  FiSpy.getInstance().getDatabaseHelper();

        // Clearing must happen before the snapshots below, so that history records do not hold
        // details of the previous network.
        this.clearRelatedFields(changedFieldNames);

        DorsatorLog.d("NEWESTHISTORY", "Airplane Mode == " + changedFields.get("AirplaneMode"));
        // A change is minor when it touches none of the trigger fields and does not turn airplane
        // mode on. The AirplaneMode value is cast and unboxed, so when present it must be a
        // non-null Boolean. For example, {WifiSignalDbm} is minor, {WifiNetwork} or
        // AirplaneMode=true starts a new record, and AirplaneMode=false alone is minor.
        if( Collections.disjoint(changedFieldNames, ConnectionInfo.TRIGGER_NEW_HISTORY_FIELDS) &&
                (! (changedFields.containsKey("AirplaneMode") && ((Boolean) changedFields.get("AirplaneMode"))))) {
             // minor change
                if (FiSpy.getInstance().getCurrentConnectionHistory()!=null && FiSpy.getInstance().getCurrentConnectionHistory().getId() instanceof Integer) {
                    // A current history with an Integer id is updated in place, but only when the
                    // acl helper grants "advancedHistory"; without that access the minor change is
                    // not written.
                    DorsatorLog.d("NEWERHISTORY", "Update History: " + FiSpy.getInstance().getCurrentConnectionHistory().getId() + " = " + this);
                    if( FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory")) {
                        databaseHelper.updateHistoryRecord(new ConnectionInfoHistory(this), FiSpy.getInstance().getCurrentConnectionHistory(), changedFieldNames);
                    }
                } else if(getConnectionType()!=null || this.getAirplaneMode()) {
                    // no history record yet: create one if there is a connection or airplane mode is on
                    DorsatorLog.d("NEWERHISTORY", "No History - Creating New: " + this);
                    databaseHelper.createHistoryRecord(new ConnectionInfoHistory(this));
                }
        } else {
            // something big changed that warranted a new history record!
            DorsatorLog.d("NEWERHISTORY", "changedFieldNames = " + changedFieldNames);
            DorsatorLog.d("NEWERHISTORY", "Log New History (TRIGGER): " + this);
            // A major change always creates a new record from a fresh ConnectionInfoHistory copy,
            // whatever the access rights.
            databaseHelper.createHistoryRecord(new ConnectionInfoHistory(this));
        }
    }
    /**
     * Returns true when at least one entry in cifs differs from this object's current value. The
     * changed values are applied to the app's present connection and lastUpdated is set to now. An
     * event of type changeLevel is then built through its public constructor taking a List and
     * posted, and postChangeCheck records history. changeLevel must be a ChangeLevelBase subclass
     * with that constructor. A reflection failure only prints a stack trace, and history is still
     * recorded.
     */
    public Boolean checkSetTriggerChanged(List<ConnectionInfoField> cifs, Class changeLevel) {
        List<ConnectionInfoField> changed = this.getChanged(cifs);
        if( changed.size() > 0 ) {
            DorsatorLog.d("NEWHISTORY", "Settings Cifs = " + changed);
            // Old values were already captured into each entry by getChanged on this object,
            // before these setters run.
            FiSpy.getInstance().getPresentConnection().setChangedFields(changed);
            this.setLastUpdated(new DateTime()); // changed something, reset last changed to now.
            try {
                Log.d(TAG, "checkSetTriggerChanged: here for wifi on and off");
                ChangeLevelBase cl = (ChangeLevelBase) changeLevel.getConstructor(List.class).newInstance(changed);
                EventBus.getDefault().post(cl); // notify subscribers of the change
            } catch (NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            DorsatorLog.d("NEWHISTORY", "JUST CHANGED TO " + this);
            postChangeCheck(changed);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps only the entries whose value differs, in their original order. checkChanged also
     * stores the current value into every entry as its old value, including unchanged ones.
     */
    private List<ConnectionInfoField> getChanged(List<ConnectionInfoField> cifList) {
        List<ConnectionInfoField> cifs = new ArrayList<ConnectionInfoField>();
        for( ConnectionInfoField cif : cifList ){
            if( this.checkChanged(cif)) {
                cifs.add(cif);
            }
        }
        return cifs;
    }

    /**
     * Applies each entry in list order; a field named twice ends with the later value.
     */
    public void setChangedFields(List<ConnectionInfoField> cifList) {
        for( ConnectionInfoField cif : cifList ){
            this.setChanged(cif);
        }
    }

    /**
     * Builds the getter name from the field name (for example "WifiSpeed" gives getWifiSpeed),
     * reads the current value, saves it as the entry's old value, then compares. Null to null is
     * unchanged, null to a value is changed, and otherwise equals decides, so two Integer 5 values
     * are equal. A field with no getter, or a failing call, counts as unchanged.
     */
    private boolean checkChanged(ConnectionInfoField cif) {
        String parm = cif.getFieldName();
        Method method;
        try {
            method = ConnectionInfo.class.getMethod("get" + parm);
            try {
                Object val = method.invoke(this);
                cif.setOldValue(val);

                if(val==null) {
                    return( cif.getValue()!=null);
                }
                return(  ! (val.equals(cif.getValue())));
            } catch (IllegalAccessException i) {
                i.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the setter "set" plus the field name, taking the parameter type from
     * FIELD_TYPE_MAP. A missing setter or a failing call prints a stack trace and leaves the field
     * as it was. The value must be of the mapped type or null.
     */
    public void setChanged(ConnectionInfoField cif) {
        String parm = cif.getFieldName();
        Method method;

        try {
            method = ConnectionInfo.class.getMethod("set" + parm, FIELD_TYPE_MAP.get(cif.getFieldName()));
            try {
                method.invoke(this, cif.getValue());

            } catch (IllegalAccessException i) {
                i.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    public FirebaseNetworkOperator getFirebaseNetworkOperator() {
        return firebaseNetworkOperator;
    }

    public void setFirebaseNetworkOperator(FirebaseNetworkOperator firebaseNetworkOperator) {
        this.firebaseNetworkOperator = firebaseNetworkOperator;
    }

    /**
     * Allows combo icons whenever the preferences ask for them.
     */
    public String getNotificationIcon() {
        return getNotificationIcon(false);
    }

    /**
     * True only for the exact type "wifi"; a null type gives false.
     */
    public boolean isWifiOn(){
        return(getConnectionType()!=null && getConnectionType().equals("wifi"));
    }

    /**
     * Returns an icon name. Airplane mode takes priority and uses the combo icon only when Wi-Fi
     * is on, forceRegular is false and the "combo_icons" preference is set. With no operator, the
     * result is the Wi-Fi or unknown icon. With an operator and Wi-Fi on, "always_cell_icon" is
     * checked before "combo_icons", and an unresolved operator gives the unknown or unknown-combo
     * icon. With an operator and Wi-Fi off, the operator's icon is used once resolved.
     * forceRegular only suppresses the combo variants.
     */
    protected String getNotificationIcon(boolean forceRegular) {
        String icon;
        if (getAirplaneMode()) {
            if( this.isWifiOn() && forceRegular==false && FiSpy.getInstance().getBooleanPreference("combo_icons") ) {
                icon = "ic_notify_airplanemode_combo";
            } else {
                icon = "ic_notify_airplanemode";
            }
        } else {
            if (getFirebaseNetworkOperator() == null) {
                if( this.isWifiOn() ) {
                    icon = "ic_notify_wifi";
                } else {
                    icon = "ic_notify_unknown";
                }
            } else {
                if( this.isWifiOn() ) {
                    if (FiSpy.getInstance().getBooleanPreference("always_cell_icon") && getFirebaseNetworkOperator() != null) {
                        if( getFirebaseNetworkOperator().isResolved()) {
                            icon = getFirebaseNetworkOperator().getNotifyIcon();
                        } else {
                            icon = "ic_notify_unknown";
                        }
                    } else if( forceRegular==false && FiSpy.getInstance().getBooleanPreference("combo_icons") && getFirebaseNetworkOperator() != null ) {
                        if( getFirebaseNetworkOperator().isResolved()) {
                            icon = getFirebaseNetworkOperator().getNotifyComboIcon();
                        } else {
                            icon = "ic_notify_unknown_combo";
                        }
                    } else {
                        icon = "ic_notify_wifi";
                    }
                } else {
                    if( getFirebaseNetworkOperator().isResolved()) {
                        icon = getFirebaseNetworkOperator().getNotifyIcon();
                    } else {
                        icon = "ic_notify_unknown";
                    }
                }
            }
        }
        return icon;
    }

    /**
     * Airplane mode comes first. After that, the operator's full-size icon is used only when the
     * operator exists and is resolved; otherwise the unknown icon is returned. Wi-Fi state and
     * preferences play no part here.
     */
    public String getFullSizeIcon() {
        String icon = null;
        if( this.getAirplaneMode()) {
            icon =  "ic_full_size_airplanemode";
        } else {
            if( this.getFirebaseNetworkOperator()==null || this.getFirebaseNetworkOperator().isResolved()==false) {
                icon =  "ic_full_size_unknown";
            } else {
                icon =  this.getFirebaseNetworkOperator().getFullSizeIcon();
            }
        }
        DorsatorLog.d(TAG, "getFullSizeIcon: " + icon );
        return icon;
    }

    public void setLteBandDetails(LteConnectionTools.LteBandDetails lteBandDetails) {
        this.lteBandDetails = lteBandDetails;
    }

    public LteConnectionTools.LteBandDetails getLteBandDetails() {
        return this.lteBandDetails;
    }
}
