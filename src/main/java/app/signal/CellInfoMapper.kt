/*
 * Converts Android telephony objects into the app's own data holders and answers a few
 * device-state queries. mapCellInfo is the public entry point: it picks the radio technology from
 * the runtime class of a CellInfo, creates the matching holder, fills it through one private
 * identity mapper and one private signal mapper, then adds connection status and registration.
 * Every mapper builds a fresh wrapper, sets its type tag next to the one sub-object it fills, and
 * copies only the getters the running API level offers, so other fields stay unset by this code.
 * getSignalStrengthDetails reduces a SignalStrength to a dBm value and a level. isAirplaneModeOn,
 * getNetworkType and getSystemProperty are separate queries, and the class keeps no state between
 * calls.
 */
package app.signal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityTdscdma
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.ClosedSubscriberGroupInfo
import android.telephony.SignalStrength

import com.dorsator.signalspy.models.CellIdentityCdmaData
import com.dorsator.signalspy.models.CellIdentityGsmData
import com.dorsator.signalspy.models.CellIdentityLteData
import com.dorsator.signalspy.models.CellIdentityNrData
import com.dorsator.signalspy.models.CellIdentityTdscdmaData
import com.dorsator.signalspy.models.CellIdentityWcdmaData
import com.dorsator.signalspy.models.CellInfoCdmaData
import com.dorsator.signalspy.models.CellInfoGsmData
import com.dorsator.signalspy.models.CellInfoLteData
import com.dorsator.signalspy.models.CellInfoNrData
import com.dorsator.signalspy.models.CellInfoTdscdmaData
import com.dorsator.signalspy.models.CellInfoWcdmaData
import com.dorsator.signalspy.models.CellSignalStrengthCdmaData
import com.dorsator.signalspy.models.CellSignalStrengthGsmData
import com.dorsator.signalspy.models.CellSignalStrengthLteData
import com.dorsator.signalspy.models.CellSignalStrengthNrData
import com.dorsator.signalspy.models.CellSignalStrengthTdscdmaData
import com.dorsator.signalspy.models.CellSignalStrengthWcdmaData
import com.dorsator.signalspy.models.SignalStrengthDetails

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException

import network.NetworkStateProvider

import unnamed.CellConnectionStatus
import unnamed.CellIdentityData
import unnamed.CellIdentityType
import unnamed.CellInfoData
import unnamed.CellInfoType
import unnamed.CellSignalStrengthData
import unnamed.CellSignalStrengthType
import unnamed.ClosedSubscriberGroupInfoData
import unnamed.ConnectionType

class CellInfoMapper {
    private val logTag = "CONHUBUTIL"

    /**
     * Copies the CDMA base station, network and system ids and the coordinates on every API level;
     * only the operator names wait for API 28. The result has type CDMA and only its CDMA
     * sub-holder filled.
     */
    private fun mapCdmaIdentity(cellIdentity: CellIdentityCdma): CellIdentityData {
        val cellIdentityData = CellIdentityData()
        // The sub-holder must be assigned before any field is set, because every later line
        // dereferences it with !! and would throw if this assignment were moved below them.
        cellIdentityData.cellIdentityCdma = CellIdentityCdmaData()
        cellIdentityData.type = CellIdentityType.CDMA
        cellIdentityData.cellIdentityCdma!!.basestationId = cellIdentity.basestationId
        cellIdentityData.cellIdentityCdma!!.latitude = cellIdentity.latitude
        cellIdentityData.cellIdentityCdma!!.longitude = cellIdentity.longitude
        cellIdentityData.cellIdentityCdma!!.networkId = cellIdentity.networkId
        cellIdentityData.cellIdentityCdma!!.systemId = cellIdentity.systemId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // toString turns the platform CharSequence into a String, and the safe call keeps null
            // when the platform reports no operator name, so callers must allow null on every API
            // level.
            cellIdentityData.operatorAlphaShort = cellIdentity.operatorAlphaShort?.toString()
            cellIdentityData.operatorAlphaLong = cellIdentity.operatorAlphaLong?.toString()
        }
        return cellIdentityData
    }

    /**
     * GSM fields fall into three groups: additionalPlmns needs API 30, the string MCC/MNC and the
     * operator code need API 28, and arfcn, bsic, cid, lac, the integer MCC/MNC and psc are copied
     * on every release.
     */
    private fun mapGsmIdentity(cellIdentity: CellIdentityGsm): CellIdentityData {
        val cellIdentityData = CellIdentityData()
        cellIdentityData.cellIdentityGsm = CellIdentityGsmData()
        cellIdentityData.type = CellIdentityType.GSM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellIdentityData.cellIdentityGsm!!.additionalPlmns = cellIdentity.additionalPlmns
        }
        cellIdentityData.cellIdentityGsm!!.arfcn = cellIdentity.arfcn
        cellIdentityData.cellIdentityGsm!!.bsic = cellIdentity.bsic
        cellIdentityData.cellIdentityGsm!!.cid = cellIdentity.cid
        cellIdentityData.cellIdentityGsm!!.lac = cellIdentity.lac
        cellIdentityData.cellIdentityGsm!!.mcc = cellIdentity.mcc
        cellIdentityData.cellIdentityGsm!!.mnc = cellIdentity.mnc
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.cellIdentityGsm!!.mccString = cellIdentity.mccString
            cellIdentityData.cellIdentityGsm!!.mncString = cellIdentity.mncString
            cellIdentityData.cellIdentityGsm!!.mobileNetworkOperator =
                cellIdentity.mobileNetworkOperator
        }
        cellIdentityData.cellIdentityGsm!!.psc = cellIdentity.psc
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.operatorAlphaShort = cellIdentity.operatorAlphaShort?.toString()
            cellIdentityData.operatorAlphaLong = cellIdentity.operatorAlphaLong?.toString()
        }
        return cellIdentityData
    }

    /**
     * LTE identity is the mapper with the most version gates: additional PLMNs, bands and closed
     * subscriber group info need API 30, while bandwidth and the string codes need API 28.
     * Channel, cell id, PCI and TAC are copied on every release.
     */
    private fun mapLteIdentity(cellIdentity: CellIdentityLte): CellIdentityData {
        val cellIdentityData = CellIdentityData()
        cellIdentityData.cellIdentityLte = CellIdentityLteData()
        cellIdentityData.type = CellIdentityType.LTE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellIdentityData.cellIdentityLte!!.additionalPlmns = cellIdentity.additionalPlmns
            cellIdentityData.cellIdentityLte!!.bands = cellIdentity.bands
            // mapClosedSubscriberGroup never returns null, so on API 30 and above this field
            // always holds a holder, even when the cell reports no group; its inner fields are
            // then null.
            cellIdentityData.cellIdentityLte!!.closedSubscriberGroupInfo =
                mapClosedSubscriberGroup(cellIdentity.closedSubscriberGroupInfo)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.cellIdentityLte!!.bandwidth = cellIdentity.bandwidth
            cellIdentityData.cellIdentityLte!!.mccString = cellIdentity.mccString
            cellIdentityData.cellIdentityLte!!.mncString = cellIdentity.mncString
            cellIdentityData.cellIdentityLte!!.mobileNetworkOperator =
                cellIdentity.mobileNetworkOperator
        }
        cellIdentityData.cellIdentityLte!!.earfcn = cellIdentity.earfcn
        cellIdentityData.cellIdentityLte!!.ci = cellIdentity.ci
        cellIdentityData.cellIdentityLte!!.mcc = cellIdentity.mcc
        cellIdentityData.cellIdentityLte!!.mnc = cellIdentity.mnc
        cellIdentityData.cellIdentityLte!!.pci = cellIdentity.pci
        cellIdentityData.cellIdentityLte!!.tac = cellIdentity.tac
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.operatorAlphaShort = cellIdentity.operatorAlphaShort?.toString()
            cellIdentityData.operatorAlphaLong = cellIdentity.operatorAlphaLong?.toString()
        }
        return cellIdentityData
    }

    /**
     * All NR fields except the operator names need API 29 or 30. mapCellInfo calls this only on
     * API 29 and above, so from that path the API 28 and 29 checks always pass and only the API 30
     * check can skip fields.
     */
    private fun mapNrIdentity(cellIdentity: CellIdentityNr): CellIdentityData {
        val cellIdentityData = CellIdentityData()
        cellIdentityData.cellIdentityNr = CellIdentityNrData()
        cellIdentityData.type = CellIdentityType.NR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellIdentityData.cellIdentityNr!!.additionalPlmns = cellIdentity.additionalPlmns
            cellIdentityData.cellIdentityNr!!.bands = cellIdentity.bands
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellIdentityData.cellIdentityNr!!.mccString = cellIdentity.mccString
            cellIdentityData.cellIdentityNr!!.mncString = cellIdentity.mncString
            cellIdentityData.cellIdentityNr!!.nci = cellIdentity.nci
            // The platform nrarfcn value goes into the holder's nrafcn field; the two names
            // differ, so search for both when tracing this value.
            cellIdentityData.cellIdentityNr!!.nrafcn = cellIdentity.nrarfcn
            cellIdentityData.cellIdentityNr!!.pci = cellIdentity.pci
            cellIdentityData.cellIdentityNr!!.tac = cellIdentity.tac
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.operatorAlphaShort = cellIdentity.operatorAlphaShort?.toString()
            cellIdentityData.operatorAlphaLong = cellIdentity.operatorAlphaLong?.toString()
        }
        return cellIdentityData
    }

    /**
     * TDSCDMA fields are spread over API 28, 29 and 30. mapCellInfo reaches this mapper only on
     * API 29 and above, so from that path only the API 30 block, with additional PLMNs and group
     * info, can be skipped.
     */
    private fun mapTdscdmaIdentity(cellIdentity: CellIdentityTdscdma): CellIdentityData {
        val cellIdentityData = CellIdentityData()
        cellIdentityData.cellIdentityTdscdma = CellIdentityTdscdmaData()
        cellIdentityData.type = CellIdentityType.TDSCDMA
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.cellIdentityTdscdma!!.cid = cellIdentity.cid
            cellIdentityData.cellIdentityTdscdma!!.cpid = cellIdentity.cpid
            cellIdentityData.cellIdentityTdscdma!!.lac = cellIdentity.lac
            cellIdentityData.cellIdentityTdscdma!!.mccString = cellIdentity.mccString
            cellIdentityData.cellIdentityTdscdma!!.mncString = cellIdentity.mncString
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellIdentityData.cellIdentityTdscdma!!.mobileNetworkOperator =
                cellIdentity.mobileNetworkOperator
            cellIdentityData.cellIdentityTdscdma!!.uarfcn = cellIdentity.uarfcn
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellIdentityData.cellIdentityTdscdma!!.additionalPlmns = cellIdentity.additionalPlmns
            cellIdentityData.cellIdentityTdscdma!!.closedSubscriberGroupInfo =
                mapClosedSubscriberGroup(cellIdentity.closedSubscriberGroupInfo)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.operatorAlphaShort = cellIdentity.operatorAlphaShort?.toString()
            cellIdentityData.operatorAlphaLong = cellIdentity.operatorAlphaLong?.toString()
        }
        return cellIdentityData
    }

    /**
     * WCDMA cid, lac, integer MCC/MNC, psc and uarfcn are copied on every release. The string
     * codes and operator code need API 28, and group info plus additional PLMNs need API 30.
     */
    private fun mapWcdmaIdentity(cellIdentity: CellIdentityWcdma): CellIdentityData {
        val cellIdentityData = CellIdentityData()
        cellIdentityData.cellIdentityWcdma = CellIdentityWcdmaData()
        cellIdentityData.type = CellIdentityType.WCDMA
        cellIdentityData.cellIdentityWcdma!!.cid = cellIdentity.cid
        cellIdentityData.cellIdentityWcdma!!.lac = cellIdentity.lac
        cellIdentityData.cellIdentityWcdma!!.mcc = cellIdentity.mcc
        cellIdentityData.cellIdentityWcdma!!.mnc = cellIdentity.mnc
        cellIdentityData.cellIdentityWcdma!!.psc = cellIdentity.psc
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellIdentityData.cellIdentityWcdma!!.closedSubscriberGroupInfo =
                mapClosedSubscriberGroup(cellIdentity.closedSubscriberGroupInfo)
            cellIdentityData.cellIdentityWcdma!!.additionalPlmns = cellIdentity.additionalPlmns
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.cellIdentityWcdma!!.mccString = cellIdentity.mccString
            cellIdentityData.cellIdentityWcdma!!.mncString = cellIdentity.mncString
            cellIdentityData.cellIdentityWcdma!!.mobileNetworkOperator =
                cellIdentity.mobileNetworkOperator
        }
        cellIdentityData.cellIdentityWcdma!!.uarfcn = cellIdentity.uarfcn
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellIdentityData.operatorAlphaShort = cellIdentity.operatorAlphaShort?.toString()
            cellIdentityData.operatorAlphaLong = cellIdentity.operatorAlphaLong?.toString()
        }
        return cellIdentityData
    }

    /**
     * asuLevel, dbm and level go on the common wrapper for every technology, while CDMA and EVDO
     * specific readings go into the sub-holder. No reading here is version gated.
     */
    private fun mapCdmaSignal(cellSignalStrength: CellSignalStrengthCdma): CellSignalStrengthData {
        val cellSignalStrengthData = CellSignalStrengthData()
        cellSignalStrengthData.cellSignalStrengthCdma = CellSignalStrengthCdmaData()
        cellSignalStrengthData.type = CellSignalStrengthType.CDMA
        cellSignalStrengthData.asuLevel = cellSignalStrength.asuLevel
        cellSignalStrengthData.cellSignalStrengthCdma!!.cdmaDbm = cellSignalStrength.cdmaDbm
        cellSignalStrengthData.cellSignalStrengthCdma!!.cdmaEcio = cellSignalStrength.cdmaEcio
        cellSignalStrengthData.cellSignalStrengthCdma!!.cdmaLevel = cellSignalStrength.cdmaLevel
        cellSignalStrengthData.cellSignalStrengthCdma!!.evdoDbm = cellSignalStrength.evdoDbm
        cellSignalStrengthData.cellSignalStrengthCdma!!.evdoEcio = cellSignalStrength.evdoEcio
        cellSignalStrengthData.cellSignalStrengthCdma!!.evdoLevel = cellSignalStrength.evdoLevel
        cellSignalStrengthData.cellSignalStrengthCdma!!.evdoSnr = cellSignalStrength.evdoSnr
        cellSignalStrengthData.dbm = cellSignalStrength.dbm
        cellSignalStrengthData.level = cellSignalStrength.level
        return cellSignalStrengthData
    }

    /**
     * GSM readings arrive at three API levels: timing advance at 26, bit error rate at 29 and RSSI
     * at 30. On older releases those fields stay unset, while dbm, level and asuLevel are always
     * filled.
     */
    private fun mapGsmSignal(cellSignalStrength: CellSignalStrengthGsm): CellSignalStrengthData {
        val cellSignalStrengthData = CellSignalStrengthData()
        cellSignalStrengthData.cellSignalStrengthGsm = CellSignalStrengthGsmData()
        cellSignalStrengthData.type = CellSignalStrengthType.GSM
        cellSignalStrengthData.asuLevel = cellSignalStrength.asuLevel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellSignalStrengthData.cellSignalStrengthGsm!!.bitErrorRate = cellSignalStrength.bitErrorRate
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellSignalStrengthData.cellSignalStrengthGsm!!.rssi = cellSignalStrength.rssi
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cellSignalStrengthData.cellSignalStrengthGsm!!.timingAdvance = cellSignalStrength.timingAdvance
        }
        cellSignalStrengthData.dbm = cellSignalStrength.dbm
        cellSignalStrengthData.level = cellSignalStrength.level
        return cellSignalStrengthData
    }

    /**
     * LTE timing advance is copied on every release. CQI, RSRP, RSRQ and RSSNR need API 26, and
     * RSSI needs API 29, so a consumer on API 26 to 28 sees RSRP without RSSI.
     */
    private fun mapLteSignal(cellSignalStrength: CellSignalStrengthLte): CellSignalStrengthData {
        val cellSignalStrengthData = CellSignalStrengthData()
        cellSignalStrengthData.cellSignalStrengthLte = CellSignalStrengthLteData()
        cellSignalStrengthData.type = CellSignalStrengthType.LTE
        cellSignalStrengthData.asuLevel = cellSignalStrength.asuLevel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cellSignalStrengthData.cellSignalStrengthLte!!.cqi = cellSignalStrength.cqi
            cellSignalStrengthData.cellSignalStrengthLte!!.rsrp = cellSignalStrength.rsrp
            cellSignalStrengthData.cellSignalStrengthLte!!.rsrq = cellSignalStrength.rsrq
            cellSignalStrengthData.cellSignalStrengthLte!!.rssnr = cellSignalStrength.rssnr
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellSignalStrengthData.cellSignalStrengthLte!!.rssi = cellSignalStrength.rssi
        }
        cellSignalStrengthData.cellSignalStrengthLte!!.timingAdvance = cellSignalStrength.timingAdvance
        cellSignalStrengthData.dbm = cellSignalStrength.dbm
        cellSignalStrengthData.level = cellSignalStrength.level
        return cellSignalStrengthData
    }

    /**
     * The CSI and SS readings are gated on API 29. NR signals reach this mapper only from the API
     * 29 branch of mapCellInfo, so all six are filled there.
     */
    private fun mapNrSignal(cellSignalStrength: CellSignalStrengthNr): CellSignalStrengthData {
        val cellSignalStrengthData = CellSignalStrengthData()
        cellSignalStrengthData.cellSignalStrengthNr = CellSignalStrengthNrData()
        cellSignalStrengthData.type = CellSignalStrengthType.NR
        cellSignalStrengthData.asuLevel = cellSignalStrength.asuLevel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellSignalStrengthData.cellSignalStrengthNr!!.csiRsrp = cellSignalStrength.csiRsrp
            cellSignalStrengthData.cellSignalStrengthNr!!.csiRsrq = cellSignalStrength.csiRsrq
            cellSignalStrengthData.cellSignalStrengthNr!!.csiSinr = cellSignalStrength.csiSinr
            cellSignalStrengthData.cellSignalStrengthNr!!.ssRsrp = cellSignalStrength.ssRsrp
            cellSignalStrengthData.cellSignalStrengthNr!!.ssRsrq = cellSignalStrength.ssRsrq
            cellSignalStrengthData.cellSignalStrengthNr!!.ssSinr = cellSignalStrength.ssSinr
        }
        cellSignalStrengthData.dbm = cellSignalStrength.dbm
        cellSignalStrengthData.level = cellSignalStrength.level
        return cellSignalStrengthData
    }

    /**
     * Only RSCP is technology specific here and needs API 29; the common dbm, level and asuLevel
     * are always set.
     */
    private fun mapTdscdmaSignal(cellSignalStrength: CellSignalStrengthTdscdma): CellSignalStrengthData {
        val cellSignalStrengthData = CellSignalStrengthData()
        cellSignalStrengthData.cellSignalStrengthTdscdma = CellSignalStrengthTdscdmaData()
        cellSignalStrengthData.type = CellSignalStrengthType.TDSCDMA
        cellSignalStrengthData.asuLevel = cellSignalStrength.asuLevel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellSignalStrengthData.cellSignalStrengthTdscdma!!.rscp = cellSignalStrength.rscp
        }
        cellSignalStrengthData.dbm = cellSignalStrength.dbm
        cellSignalStrengthData.level = cellSignalStrength.level
        return cellSignalStrengthData
    }

    /**
     * Ec/No is the only WCDMA specific reading and needs API 30; below that the sub-holder exists
     * but stays empty.
     */
    private fun mapWcdmaSignal(cellSignalStrength: CellSignalStrengthWcdma): CellSignalStrengthData {
        val cellSignalStrengthData = CellSignalStrengthData()
        cellSignalStrengthData.cellSignalStrengthWcdma = CellSignalStrengthWcdmaData()
        cellSignalStrengthData.type = CellSignalStrengthType.WCDMA
        cellSignalStrengthData.asuLevel = cellSignalStrength.asuLevel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellSignalStrengthData.cellSignalStrengthWcdma!!.ecNo = cellSignalStrength.ecNo
        }
        cellSignalStrengthData.dbm = cellSignalStrength.dbm
        cellSignalStrengthData.level = cellSignalStrength.level
        return cellSignalStrengthData
    }

    /**
     * Accepts null and always returns a new holder. Below API 30 nothing is copied; on API 30 and
     * above a null input gives a holder whose three fields are explicitly null, so callers cannot
     * use holder presence to tell whether a group exists.
     */
    private fun mapClosedSubscriberGroup(closedSubscriberGroupInfo: ClosedSubscriberGroupInfo?): ClosedSubscriberGroupInfoData {
        val closedSubscriberGroupInfoData = ClosedSubscriberGroupInfoData()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            closedSubscriberGroupInfoData.csgIdentity = closedSubscriberGroupInfo?.csgIdentity
            closedSubscriberGroupInfoData.csgIndicator = closedSubscriberGroupInfo?.csgIndicator
            closedSubscriberGroupInfoData.homeNodebName = closedSubscriberGroupInfo?.homeNodebName
        }
        return closedSubscriberGroupInfoData
    }

    fun isAirplaneModeOn(context: Context): Boolean {
        // Reads the global setting with a default of 0, so a missing setting counts as off, and
        // any stored value other than 1 also counts as off.
        return Settings.Global.getInt(context.contentResolver, "airplane_mode_on", 0) == 1
    }

    /**
     * Maps the state object from NetworkStateProvider to a ConnectionType. The order of checks
     * sets priority: Wi-Fi, then cellular, then Bluetooth. A state type that matches none of the
     * branches gives UNKNOWN, not NONE.
     */
    fun getNetworkType(context: Context): ConnectionType {
        val os = NetworkStateProvider.observe(context)
        when (val state = os.state) {
            is NetworkStateProvider.State.Detected.Available -> {
                // A network that reports both Wi-Fi and cellular transports returns WIFI, because
                // Wi-Fi is tested first; an available network with none of the three transports
                // gives UNKNOWN.
                if (state.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return ConnectionType.WIFI
                if (state.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return ConnectionType.MOBILE
                if (state.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) return ConnectionType.BLUETOOTH
                return ConnectionType.UNKNOWN
            }
            is NetworkStateProvider.State.Detected.Legacy -> {
                // Connectivity is checked before type, so a disconnected Wi-Fi NetworkInfo returns
                // NONE rather than WIFI.
                if (!state.networkInfo.isConnected) return ConnectionType.NONE
                if (state.networkInfo.type == ConnectivityManager.TYPE_WIFI) return ConnectionType.WIFI
                if (state.networkInfo.type == ConnectivityManager.TYPE_MOBILE) return ConnectionType.MOBILE
                return if (state.networkInfo.type == ConnectivityManager.TYPE_BLUETOOTH) ConnectionType.BLUETOOTH
                else ConnectionType.UNKNOWN
            }
            is NetworkStateProvider.State.Unavailable -> return ConnectionType.NONE
            else -> return ConnectionType.UNKNOWN
        }
    }


    /**
     * Runs the getprop command with the name appended and keeps only the first output line. Any
     * exception thrown while starting the process or reading leaves the result at the [UNKNOWN]
     * marker, which is also returned when the catch swallows an error.
     */
    fun getSystemProperty(propertyName: String): String {
        val unknownValue = "[UNKNOWN]"
        var result: String = unknownValue
        try {
            val p = Runtime.getRuntime().exec("getprop $propertyName")
            val input = BufferedReader(InputStreamReader(p.inputStream))
            // use closes the reader even if readLine throws; the process is destroyed only after
            // that read finishes.
            input.use { result = it.readLine() }
            p.destroy()
        } catch (ex: Exception) {

        }
        return result
    }

    /**
     * A null CellInfo, or a subclass matching no branch, yields a CellInfoData with no type and no
     * sub-holder, and isRegistered is null only for null input. Each branch sets the type tag and
     * exactly one technology holder, then fills its identity and signal.
     */
    fun mapCellInfo(cellInfo: CellInfo?): CellInfoData {
        val cellInfoData = CellInfoData()
        if (cellInfo is CellInfoCdma) {
            cellInfoData.type = CellInfoType.CDMA
            cellInfoData.cellInfoCdma = CellInfoCdmaData()
            cellInfoData.cellInfoCdma?.let {
                it.cellIdentity = mapCdmaIdentity(cellInfo.cellIdentity)
            }
            cellInfoData.cellInfoCdma!!.cellSignalStrength = mapCdmaSignal(cellInfo.cellSignalStrength)
        } else if (cellInfo is CellInfoGsm) {
            cellInfoData.type = CellInfoType.GSM
            cellInfoData.cellInfoGsm = CellInfoGsmData()
            cellInfoData.cellInfoGsm?.let {
                it.cellIdentity = mapGsmIdentity(cellInfo.cellIdentity)
            }
            cellInfoData.cellInfoGsm!!.cellSignalStrength = mapGsmSignal(cellInfo.cellSignalStrength)
        } else if (cellInfo is CellInfoLte) {
            cellInfoData.type = CellInfoType.LTE
            cellInfoData.cellInfoLte = CellInfoLteData()
            cellInfoData.cellInfoLte!!.cellIdentity = mapLteIdentity(cellInfo.cellIdentity)
            cellInfoData.cellInfoLte!!.cellSignalStrength = mapLteSignal(cellInfo.cellSignalStrength)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr) {
            cellInfoData.type = CellInfoType.NR
            cellInfoData.cellInfoNr = CellInfoNrData()
            cellInfoData.cellInfoNr?.let {
                // The NR getters are typed as the base CellIdentity and CellSignalStrength
                // classes, so these casts narrow them for the NR mappers and throw if another
                // subtype is ever returned.
                it.cellIdentity = mapNrIdentity(cellInfo.cellIdentity as CellIdentityNr)
            }
            cellInfoData.cellInfoNr!!.cellSignalStrength =
                CellInfoMapper().mapNrSignal(cellInfo.cellSignalStrength as CellSignalStrengthNr)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma) {
            cellInfoData.type = CellInfoType.TDSCDMA
            cellInfoData.cellInfoTdscdma = CellInfoTdscdmaData()
            cellInfoData.cellInfoTdscdma?.let {
                it.cellIdentity = mapTdscdmaIdentity(cellInfo.cellIdentity)
            }
            cellInfoData.cellInfoTdscdma!!.cellSignalStrength =
                mapTdscdmaSignal(cellInfo.cellSignalStrength)
        } else if (cellInfo is CellInfoWcdma) {
            cellInfoData.type = CellInfoType.WCDMA
            cellInfoData.cellInfoWcdma = CellInfoWcdmaData()
            cellInfoData.cellInfoWcdma?.let {
                it.cellIdentity = mapWcdmaIdentity(cellInfo.cellIdentity)
            }
            cellInfoData.cellInfoWcdma!!.cellSignalStrength =
                mapWcdmaSignal(cellInfo.cellSignalStrength)
        }
        if (cellInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // cellConnectionStatus is read only on API 28 and above, and a null cellInfo leaves
            // it unset. The platform int is used directly as an index into
            // CellConnectionStatus, so its entries must keep the platform's numeric order.
            val status: Int = cellInfo.cellConnectionStatus
            // CONNECTION_UNKNOWN (Integer.MAX_VALUE) has its own entry; other statuses outside
            // the known range fall back to the first entry
            cellInfoData.cellConnectionStatus = if (status == CellInfo.CONNECTION_UNKNOWN) {
                CellConnectionStatus.CONNECTION_UNKNOWN
            } else if (status >= CellConnectionStatus.values().size) {
                CellConnectionStatus.values()[0]
            } else {
                CellConnectionStatus.values()[status]
            }
        }
        // Set on every API level whenever cellInfo is non-null, independent of whether any
        // technology branch matched.
        cellInfoData.isRegistered = cellInfo?.isRegistered
        return cellInfoData
    }
    /**
     * On API 29 and above this uses the public list of per-cell strengths; older releases fall
     * back to reflective getters. The value named rssi always holds a dBm figure, and either
     * result may be null.
     */
    fun getSignalStrengthDetails(signalStrength: SignalStrength): SignalStrengthDetails {
        var rssi: Int? = null
        var level: Int? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // An empty list leaves both values null, so the returned details carry no reading.
            if (signalStrength.cellSignalStrengths.size > 0) {
                // Only the first entry is used: for a list holding an LTE and then an NR strength,
                // the LTE dbm and level are returned and the NR entry is ignored.
                val css = signalStrength.cellSignalStrengths[0]
                rssi = css.dbm
                level = css.level
            }
        } else {
            // Each reflective call below looks up its getter by name at runtime; any of the listed
            // exceptions stops the block, keeping whatever rssi was already assigned and leaving
            // level null.
            try {
                if (signalStrength.isGsm) {
                    // GSM mode reads the LTE RSRP getter first and looks up the ASU getter in
                    // advance for the replacement below.
                    val readRsrp = SignalStrength::class.java.getMethod("getLteRsrp")
                    val readAsu = SignalStrength::class.java.getMethod("getGsmSignalStrength")
                    rssi = readRsrp.invoke(signalStrength) as Int
                    // When the reflected value is positive it is replaced from the GSM ASU
                    // reading; for example ASU 20 gives 20 * 2 - 113 = -73 dBm, and ASU 0 gives
                    // -113.
                    if (rssi > 0) {
                        val asu = readAsu.invoke(signalStrength) as Int
                        // ASU to dBm; ASU 99 means the GSM strength is unknown too
                        rssi = if (asu == 99) null else asu * 2 - 113
                    }
                } else {
                    // Outside GSM mode the CDMA dBm value is used as returned, with no
                    // positive-value replacement.
                    rssi = SignalStrength::class.java.getMethod("getCdmaDbm").invoke(signalStrength) as Int
                }
                // The level is read after the dBm value in both modes, so a failure here still
                // returns the dBm reading with a null level.
                val readLevelMethod = SignalStrength::class.java.getMethod("getLevel")
                level = readLevelMethod.invoke(signalStrength) as Int
            } catch (e: NoSuchMethodException) {
            } catch (e: SecurityException) {
            } catch (e: InvocationTargetException) {
            } catch (e: IllegalArgumentException) {
            } catch (e: IllegalAccessException) {
            }
        }
        // Both values are handed over as read, so callers must handle null for either the dBm
        // figure or the level.
        return SignalStrengthDetails(rssi, level)
    }
}
