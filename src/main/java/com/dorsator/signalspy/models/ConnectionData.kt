/*
 * Serializable snapshot of a device's connection state: connection type, permission and setting
 * flags, and nested mobile, SIM, Wi-Fi and Bluetooth data. The Bluetooth data and stamp both start
 * empty, so callers fill the fields in after construction. toMap picks a few fields out as
 * strings, and toString lists them all.
 */
package com.dorsator.signalspy.models

import android.os.Build
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import serializers.TimestampSerializer
import unnamed.ConnectionType
import org.joda.time.DateTime

@Serializable
class ConnectionData() {
    // Log tag; not part of the serialized form
    @Transient
    private val TAG = "CONINFO"

    var connectionType = ConnectionType.UNKNOWN
    /**
     * This defaults to the running device's SDK level, both on construction and when decoded input
     * lacks the field.
     */
    var androidSdkVersion: Int? = Build.VERSION.SDK_INT
    var androidLocationEnabled = false
    var androidPermPhone = false
    var androidPermLocationMin = false
    var androidPermLocationBack = false
    var airplaneMode = false
    /**
     * This is nullable, so an unknown state can be stored, yet it starts as false.
     */
    var usingMobileData: Boolean? = false
    /**
     * This starts as an empty, mutable list, so entries can be appended without first creating a
     * list.
     */
    var mobileData: MutableList<MobileData> = mutableListOf<MobileData>()
    var simData: SimData? = null
    var wifiData: WifiData? = null
    var bluetoothData: BluetoothData? = null
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null

    /**
     * Each value is converted with toString. With no simData, the safe call yields null, so
     * "simCount" maps to the text "null".
     */
    fun toMap(): Map<String, String> {
        return mapOf(
            "connectionType" to this.connectionType.toString(),
            "androidLocationEnabled" to this.androidLocationEnabled.toString(),
            "simCount" to this.simData?.simCount.toString()
        )
    }

    override fun toString(): String {
        // TAG is shown here even though it is left out of serialization.
        return "ConnectionData(TAG='$TAG', connectionType=$connectionType, androidSdkVersion=${androidSdkVersion}, androidLocationEnabled=$androidLocationEnabled, androidPermPhone=$androidPermPhone, androidPermLocationMin=$androidPermLocationMin, androidPermLocationBack=$androidPermLocationBack, airplaneMode=$airplaneMode, usingMobileData=$usingMobileData, mobileData=$mobileData, simData=$simData, wifiData=$wifiData, bluetoothData=$bluetoothData, lastUpdated=$lastUpdated)"
    }
}
