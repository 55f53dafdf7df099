/*
 * Holds one observed connectivity state (connection type, Wi-Fi network, mobile network, icon,
 * MCC/MNC, a JSON network record and an operator id) and decides whether two such states count as
 * the same connection. The full constructor stamps a creation time. The id, update date, update
 * count and current-network flag arrive only through setters. isSameAs gives airplane mode and
 * null fields special handling, and getDescription turns the same fields into a one-line label.
 */
package com.dorsator.fispy.data;

import java.util.Date;

// Usage
//  ConnectionRecord
//  ConnectionRecord cr = new ConnectionRecord("ABC","Network/SSID","Operator Name","LTE","310,260 ","Low 310,048",123)
//  cr.debugify("Debug message")
//  String d = cr.getDescription()
//  cr.isSameAs(ConnectionRecord)  --> compare current config with previously known config

public class ConnectionRecord {
    /**
     * Stays null until setId is called, because neither constructor assigns it.
     */
    private Integer id;
    private String connectionType;
    private String wifiNetwork;
    private String mobileNetwork;
    private String icon;
    private String mccMnc;
    private String networkRecordJson;
    private Integer networkOperatorId;
    private Date createdDate;
    private Date updatedDate;
    private Integer updateCount;
    /**
     * Starts false in every instance; debugify sets it to true together with a message.
     */
    private Boolean debug = false;
    private String debugMessage;
    /**
     * Boxed, so it is null rather than false until setCurrentNetwork is called.
     */
    private Boolean currentNetwork;
    private static final String TAG = "ConnectionRecord";

    /**
     * Leaves every field null except debug, including createdDate, so a record built this way has
     * no creation time until setCreatedDate is called.
     */
    public ConnectionRecord(){
        //Intentionally blank
    }

    public ConnectionRecord(String connectionType, String wifiNetwork, String mobileNetwork, String icon,
                            String mccMnc, String networkRecordJson, Integer networkOperatorId) {
        this.connectionType = connectionType;
        this.wifiNetwork = wifiNetwork;
        this.mobileNetwork = mobileNetwork;
        this.icon = icon;
        this.mccMnc = mccMnc;
        this.networkRecordJson = networkRecordJson;
        this.networkOperatorId = networkOperatorId;
        // Only this constructor records a creation time, taken from the clock at construction.
        this.createdDate = new Date();
    }

    public void debugify(String message) {
        this.debug = true;
        this.debugMessage = message;
    }

    /**
     * Returns false when previousConnectionRecord is null, since every path that can return true
     * needs it. In the final check a null field on either side acts as a wildcard: type "wifi",
     * network "Home" and no mobile network matches a previous record with "wifi", "Home" and
     * mobile "LTE".
     */
    public Boolean isSameAs(ConnectionRecord previousConnectionRecord) {
        //If we are in airplane mode and the other record has a different wifi network, then this is a different network
        if (this.mobileNetwork != null && this.mobileNetwork.equals("Airplane Mode")
            && previousConnectionRecord!=null && previousConnectionRecord.getWifiNetwork()!= null && !previousConnectionRecord.getWifiNetwork().equals(this.wifiNetwork)) {
            // A null Wi-Fi network on this record also counts as different from a non-null
            // previous one here, because equals(null) is false.
            return false;
        }

        //If our connection type is null, and our mobile network is not airplane mode, then this is a different network
        if (this.connectionType == null && this.mobileNetwork != null && !this.mobileNetwork.equals("Airplane Mode")) {
            return false;
        }

        // By this point a null connectionType can remain only when the mobile network is null or
        // "Airplane Mode", and the null type then matches any previous type.
        if (previousConnectionRecord != null
            && ((this.connectionType == null || this.connectionType.equals(previousConnectionRecord.getConnectionType())))
            && ((previousConnectionRecord.getWifiNetwork() == null || this.wifiNetwork == null || this.wifiNetwork.equals(previousConnectionRecord.getWifiNetwork())))
                && ((previousConnectionRecord.getMobileNetwork() == null || this.mobileNetwork == null || this.mobileNetwork.equals(previousConnectionRecord.getMobileNetwork()))))
            {
                return true;
            }

        // Reached when any non-null pair differs, for example type "wifi" against "mobile", or
        // when there is no previous record.
        return false;
    }

    public String getDescription() {
        //Returns a String description of this connection; a null connectionType means airplane mode or an unknown state
        if (this.getConnectionType() != null) {
            // The comparison is case-sensitive, so a type of "WIFI" falls to the mobile branch and
            // prints the mobile network name.
            if (this.getConnectionType().equals("wifi")) {
                return "Connected to WIFI (" + this.getWifiNetwork() + ")";
            } else {
                return "Connected to " + this.getMobileNetwork();
            }
        } else if (this.mobileNetwork != null && this.mobileNetwork.equals("Airplane Mode")) {
            return "Airplane Mode";
        }
        return "Unknown";
    }



    @Override
    public String toString() {
        // Prints every field, with unset values shown as the word null.
        return "ConnectionRecord{" +
                "id=" + id +
                ", connectionType='" + connectionType + '\'' +
                ", wifiNetwork='" + wifiNetwork + '\'' +
                ", mobileNetwork='" + mobileNetwork + '\'' +
                ", icon='" + icon + '\'' +
                ", mccMnc='" + mccMnc + '\'' +
                ", networkRecordJson='" + networkRecordJson + '\'' +
                ", networkOperatorId=" + networkOperatorId +
                ", createdDate=" + createdDate +
                ", updatedDate=" + updatedDate +
                ", updateCount=" + updateCount +
                ", debug=" + debug +
                ", debugMessage='" + debugMessage + '\'' +
                ", currentNetwork=" + currentNetwork +
                '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(String wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public String getMobileNetwork() {
        return mobileNetwork;
    }

    public void setMobileNetwork(String mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMccMnc() {
        return mccMnc;
    }

    public void setMccMnc(String mccMnc) {
        this.mccMnc = mccMnc;
    }

    public String getNetworkRecordJson() {
        return networkRecordJson;
    }

    public void setNetworkRecordJson(String networkRecordJson) {
        this.networkRecordJson = networkRecordJson;
    }

    public Integer getNetworkOperatorId() {
        return networkOperatorId;
    }

    public void setNetworkOperatorId(Integer networkOperatorId) {
        this.networkOperatorId = networkOperatorId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Integer getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public void setDebugMessage(String debugMessage) {
        this.debugMessage = debugMessage;
    }

    public Boolean getCurrentNetwork() {
        return currentNetwork;
    }

    public void setCurrentNetwork(Boolean currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

}
