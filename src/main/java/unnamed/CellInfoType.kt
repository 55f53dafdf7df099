/*
 * Three parallel enums, one each for cell info, signal strength and identity, all with the same
 * six radio technologies.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
enum class CellInfoType {
    CDMA, GSM, LTE, NR, TDSCDMA, WCDMA
}

@Serializable
enum class CellSignalStrengthType {
    CDMA, GSM, LTE, NR, TDSCDMA, WCDMA
}

@Serializable
enum class CellIdentityType {
    CDMA, GSM, LTE, NR, TDSCDMA, WCDMA
}
