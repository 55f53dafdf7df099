package unnamed

import kotlinx.serialization.Serializable

/**
 * In the order of ServiceState.STATE_* (0..3).
 */
@Serializable
enum class RegistrationState {
    STATE_IN_SERVICE, STATE_OUT_OF_SERVICE, STATE_EMERGENCY_ONLY, STATE_POWER_OFF
}
