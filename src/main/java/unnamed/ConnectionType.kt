/*
 * The kind of connection a reading reports, serialized by name, such as "WIFI" or "MOBILE" in the
 * JSON.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
enum class ConnectionType {
    WIFI, MOBILE, BLUETOOTH, UNKNOWN, NONE
}
