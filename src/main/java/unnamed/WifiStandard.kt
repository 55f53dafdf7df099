package unnamed

import kotlinx.serialization.Serializable

/**
 * In the order of ScanResult.WIFI_STANDARD_* (0..8); the platform leaves codes 2 and 3 unused.
 */
@Serializable
enum class WifiStandard {
    WIFI_STANDARD_UNKNOWN, WIFI_STANDARD_LEGACY, WIFI_STANDARD_UNUSED_2, WIFI_STANDARD_UNUSED_3,
    WIFI_STANDARD_11N, WIFI_STANDARD_11AC, WIFI_STANDARD_11AX, WIFI_STANDARD_11AD, WIFI_STANDARD_11BE
}
