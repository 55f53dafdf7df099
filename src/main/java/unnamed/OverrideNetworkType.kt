/*
 * The platform order lets a platform code be turned into a constant by its ordinal, so reordering
 * the constants would break that mapping. Serialization uses names, so the JSON shows text such as
 * OVERRIDE_NETWORK_TYPE_NR_NSA.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * In the order of TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_* (0..5).
 */
@Serializable
enum class OverrideNetworkType {
    OVERRIDE_NETWORK_TYPE_NONE,
    OVERRIDE_NETWORK_TYPE_LTE_CA,
    OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO,
    OVERRIDE_NETWORK_TYPE_NR_NSA,
    OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE,
    OVERRIDE_NETWORK_TYPE_NR_ADVANCED
}
