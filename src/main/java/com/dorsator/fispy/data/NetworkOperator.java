/*
 * Mutable bean for one network operator row, filled field by field through setters and read back
 * through the matching getters; it holds no logic of its own.
 */
package com.dorsator.fispy.data;

/**
 * A row of the local networkoperator table (from raw/networkoperator), also the operator that
 * the REST backend returns.
 */
public class NetworkOperator {
    /**
     * The id stays 0 until setId is called, and nothing here checks that it is unique.
     */
    private int id;
    private String networkOperator;
    private String country;
    private String countryCode;
    private String network;
    private String notifyIcon;
    /**
     * complete and count are primitives, so on a row whose values were never set they read false
     * and 0 rather than null.
     */
    private boolean complete;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNotifyIcon() {
        return notifyIcon;
    }

    public void setNotifyIcon(String notifyIcon) {
        this.notifyIcon = notifyIcon;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
