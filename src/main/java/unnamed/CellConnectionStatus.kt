package unnamed

import kotlinx.serialization.Serializable

/**
 * In the order of CellInfo.CONNECTION_* (0..2); CONNECTION_UNKNOWN is Integer.MAX_VALUE on the
 * platform.
 */
@Serializable
enum class CellConnectionStatus {
    CONNECTION_NONE, CONNECTION_PRIMARY_SERVING, CONNECTION_SECONDARY_SERVING, CONNECTION_UNKNOWN
}
