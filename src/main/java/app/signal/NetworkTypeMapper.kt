/*
 * Turns a network type and its display override into a label. Most types return their enum name,
 * NR always gives "5G", and LTE picks a label from the override.
 */
package app.signal

import unnamed.NetworkType
import unnamed.NetworkType.*
import unnamed.OverrideNetworkType
import unnamed.OverrideNetworkType.*

fun mapNetworkType(networkType: NetworkType, overrideNetworkType: OverrideNetworkType): String {


    // This is a when expression over enums with no else, so every constant of both enums must be
    // listed; a new constant stops compilation until it is mapped.
    val networkName = when (networkType) {
        UNKNOWN, GPRS, EDGE, UMTS, CDMA, EVDO_0, EVDO_A, x1xRTT,
        HSDPA, HSUPA, HSPA, IDEN, EVDO_B, EHRPD, HSPAP, GSM,
        TD_SCDMA, IWLAN, LTE_CA -> networkType.name
        // LTE stays 4G under the LTE overrides, carrier aggregation as "LTE_CA"; the NR
        // overrides give "5G".
        LTE -> when (overrideNetworkType) {
            OVERRIDE_NETWORK_TYPE_NONE,
            OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO -> "LTE"
            // Example: LTE with the carrier-aggregation override returns "LTE_CA", the same label
            // a plain LTE_CA type gives.
            OVERRIDE_NETWORK_TYPE_LTE_CA -> LTE_CA.name
            OVERRIDE_NETWORK_TYPE_NR_NSA,
            OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE,
            OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> "5G"
        }
        NR -> "5G"

    }
    return networkName
}
