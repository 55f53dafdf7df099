/*
 * Builds a WifiData snapshot of the current Wi-Fi connection from WifiManager and its connection
 * info, filling fields in one pass. Fields from newer APIs are set only on Android 10 or 11 and
 * up, so on older devices they keep whatever WifiData gives them by default. A private helper
 * derives the channel from the frequency.
 */
package app.signal

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.dorsator.signalspy.models.WifiData
import unnamed.WifiStandard

class WifiDataCollector {

    private val hubTag = "CONHUBWIFI"

    // Calculate the channel from the frequency
    private fun channelFromFrequency(frequency: Int?): Int {
        // A missing frequency yields channel 0.
        if (frequency == null) {
            return 0
        } else {
            // Below 5169 MHz the 2.4 GHz rule applies: 2437 gives (2437 - 2407) / 5 = 6, and 2484
            // is channel 14. Up to 5950, 5180 gives (5180 - 5170) / 5 + 34 = 36. Above it, 6 GHz:
            // 5955 gives (5955 - 5950) / 5 = 1.
            if (frequency == 2_484) {
                return 14
            } else if (frequency < 5_169) {
                return (frequency - 2_407) / 5
            } else if (frequency < 5_950) {
                return (frequency - 5_170) / 5 + 34
            } else {
                return (frequency - 5_950) / 5
            }
        }
    }

    fun readConnectionData(context: Context): WifiData {

        val wifiData = WifiData()

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // The regex strips one leading and one trailing double quote, so "\"Home\"" becomes Home.
        wifiData.wifiNetwork = wifiManager.connectionInfo.ssid?.replace(Regex("^\"|\"$"), "")

        wifiData.wifiSignalDbm = wifiManager.connectionInfo.rssi

        wifiData.wifiSignalLevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wifiManager.calculateSignalLevel(wifiData.wifiSignalDbm!!)
        } else {
            // Older devices use the static form with five buckets, so levels run 0 to 4, while on
            // Android 11 and up the manager's own scale applies.
            WifiManager.calculateSignalLevel(wifiData.wifiSignalDbm!!, 5)
        }

        wifiData.wifiFrequency = wifiManager.connectionInfo.frequency

        wifiData.wifiSpeed = wifiManager.connectionInfo.linkSpeed

        wifiData.wifiChannel = channelFromFrequency(wifiManager.connectionInfo.frequency)

        wifiData.wifiBssid = wifiManager.connectionInfo.bssid

        wifiData.isHidden = wifiManager.connectionInfo.hiddenSSID

        wifiData.ipAddress = wifiManager.connectionInfo.ipAddress

        wifiData.macAddress = wifiManager.connectionInfo.macAddress

        // 5 GHz band
        wifiData.is5ghzSupported = wifiManager.is5GHzBandSupported
        // 6 GHz band
        wifiData.is6ghzSupported = wifiManager.is6GHzBandSupported

        // Wi-Fi passpoint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wifiData.passpointFqdn = wifiManager.connectionInfo.passpointFqdn
            wifiData.passpointFriendlyName = wifiManager.connectionInfo.passpointProviderFriendlyName
            // Receive and transmit speeds are in Mbps and share the Android 10 gate with
            // Passpoint.
            wifiData.rxSpeed = wifiManager.connectionInfo.rxLinkSpeedMbps
            wifiData.txSpeed = wifiManager.connectionInfo.txLinkSpeedMbps
        }

        // If Android's version is 11 or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wifiData.maxRxSpeed = wifiManager.connectionInfo.maxSupportedRxLinkSpeedMbps
            wifiData.maxTxSpeed = wifiManager.connectionInfo.maxSupportedTxLinkSpeedMbps
            // Wi-Fi standard
            wifiData.wifiStandard = WifiStandard.values()[wifiManager.connectionInfo.wifiStandard]
            // WiFi state
            wifiData.enabled = wifiManager.isWifiEnabled
        }

        return wifiData
    }
}
