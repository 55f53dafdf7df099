package app.signal

import unnamed.NetworkType
import unnamed.NetworkType.*
import unnamed.OverrideNetworkType
import unnamed.OverrideNetworkType.*

fun mapNetworkType(networkType: NetworkType, overrideNetworkType: OverrideNetworkType): String {


    val networkName = when (networkType) {
        // Other types return the enum constant name unchanged, e.g. HSPAP gives "HSPAP".
        UNKNOWN, GPRS, EDGE, UMTS, CDMA, EVDO_0, EVDO_A, x1xRTT,
        HSDPA, HSUPA, HSPA, IDEN, EVDO_B, EHRPD, HSPAP, GSM,
        TD_SCDMA, IWLAN, LTE_CA -> networkType.name
        // LTE is reported as "LTE" only without an override; every override, including LTE_CA,
        // gives "5G".
        LTE -> when (overrideNetworkType) {
            OVERRIDE_NETWORK_TYPE_NONE -> "LTE"
            OVERRIDE_NETWORK_TYPE_LTE_CA,
            OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO,
            OVERRIDE_NETWORK_TYPE_NR_NSA,
            OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE,
            OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> "5G"
        }
        NR -> "5G"

    }
    return networkName
}
