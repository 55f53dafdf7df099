/*
 * Holds a mutable, serializable record of optional network readings, each set by assignment or by
 * constructor argument, with lastUpdated encoded through TimestampSerializer. A separate string
 * map, rootData, sits beside those fields, and toString renders every value for logging.
 */
package com.dorsator.signalspy.models

import java.util.HashMap

import kotlinx.serialization.Serializable

import org.joda.time.DateTime

import serializers.TimestampSerializer

import unnamed.WifiStandard

/**
 * Every constructor property is nullable and defaults to null, so WifiData() with no arguments is
 * valid, and encoding skips any field that is still null.
 */
@Serializable
class WifiData(
    var wifiNetwork: String? = null,
    var wifiSignalLevel: Int? = null,
    var wifiSignalDbm: Int? = null,
    var wifiFrequency: Int? = null,
    var wifiSpeed: Int? = null,
    var wifiChannel: Int? = null,
    var wifiBssid: String? = null,
    var isHidden: Boolean? = null,
    var ipAddress: Int? = null,
    var macAddress: String? = null,
    var is5ghzSupported: Boolean? = null,
    var enabled: Boolean? = null,
    var passpointFqdn: String? = null,
    var passpointFriendlyName: String? = null,
    var rxSpeed: Int? = null,
    var txSpeed: Int? = null,
    var maxRxSpeed: Int? = null,
    var maxTxSpeed: Int? = null,
    var wifiStandard: WifiStandard? = null,
    var is6ghzSupported: Boolean? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null
) {
    /**
     * Not a constructor parameter, so each instance starts with its own empty map; being a val,
     * the reference is fixed but callers can still add or remove entries.
     */
    val rootData: HashMap<String, String> = HashMap()

    override fun toString(): String {
        // Concatenation prints unset fields as the text null, so WifiData() yields
        // "WifiData(wifiNetwork=null, …, lastUpdated=null, rootData={})", with fields in
        // constructor order and rootData last.
        return "WifiData(wifiNetwork=" + wifiNetwork + ", wifiSignalLevel=" + wifiSignalLevel +
            ", wifiSignalDbm=" + wifiSignalDbm + ", wifiFrequency=" + wifiFrequency +
            ", wifiSpeed=" + wifiSpeed + ", wifiChannel=" + wifiChannel + ", wifiBssid=" + wifiBssid +
            ", isHidden=" + isHidden + ", ipAddress=" + ipAddress + ", macAddress=" + macAddress +
            ", is5ghzSupported=" + is5ghzSupported + ", enabled=" + enabled +
            ", passpointFqdn=" + passpointFqdn + ", passpointFriendlyName=" + passpointFriendlyName +
            ", rxSpeed=" + rxSpeed + ", txSpeed=" + txSpeed + ", maxRxSpeed=" + maxRxSpeed +
            ", maxTxSpeed=" + maxTxSpeed + ", wifiStandard=" + wifiStandard +
            ", is6ghzSupported=" + is6ghzSupported +
            ", lastUpdated=" + lastUpdated + ", rootData=" + rootData + ")"
    }
}
