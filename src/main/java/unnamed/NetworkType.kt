package unnamed

import kotlinx.serialization.Serializable

/**
 * Radio technologies in the order of TelephonyManager.NETWORK_TYPE_* (0..20), so a platform code
 * is the ordinal. x1xRTT stands for 1xRTT.
 */
@Serializable
enum class NetworkType {
    UNKNOWN, GPRS, EDGE, UMTS, CDMA, EVDO_0, EVDO_A, x1xRTT, HSDPA, HSUPA, HSPA, IDEN, EVDO_B,
    LTE, EHRPD, HSPAP, GSM, TD_SCDMA, IWLAN, LTE_CA, NR
}
