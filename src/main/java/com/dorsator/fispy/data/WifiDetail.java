/*
 * Pairs an Android WifiInfo with a separate signal level Integer in a mutable holder; the
 * constructor sets both, setters can replace either, and the boxed types allow null.
 */
package com.dorsator.fispy.data;

import android.net.wifi.WifiInfo;

public class WifiDetail {
    private WifiInfo wifiInfo;
    private Integer wifiSignalLevel;

    public WifiDetail(WifiInfo wifiInfo, Integer wifiSignalLevel){
        this.wifiInfo = wifiInfo;
        this.wifiSignalLevel = wifiSignalLevel;
    }

    public WifiInfo getWifiInfo(){
        return wifiInfo;
    }

    public void setWifiInfo(WifiInfo wifiInfo){
        this.wifiInfo = wifiInfo;
    }

    public Integer getWifiSignalLevel(){
        return wifiSignalLevel;
    }

    public void setWifiSignalLevel(Integer wifiSignalLevel){
        this.wifiSignalLevel = wifiSignalLevel;
    }
}
