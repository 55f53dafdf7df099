package unnamed

/**
 * In the order of TelephonyManager.DATA_* (0..5).
 */
enum class DataState {
    DATA_DISCONNECTED, DATA_CONNECTING, DATA_CONNECTED, DATA_SUSPENDED, DATA_DISCONNECTING,
    DATA_HANDOVER_IN_PROGRESS
}
