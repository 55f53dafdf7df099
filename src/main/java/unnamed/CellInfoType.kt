package unnamed

import kotlinx.serialization.Serializable

@Serializable
enum class CellInfoType {
    CDMA, GSM, LTE, NR, TDSCDMA, WCDMA
}

typealias CellInfoTypes = CellInfoType

@Serializable
enum class CellSignalStrengthType {
    CDMA, GSM, LTE, NR, TDSCDMA, WCDMA
}

typealias CellSignalStrengthTypes = CellSignalStrengthType

@Serializable
enum class CellIdentityType {
    CDMA, GSM, LTE, NR, TDSCDMA, WCDMA
}
