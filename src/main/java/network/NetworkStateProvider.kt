/*
 * Takes one snapshot of the active network when observe runs, and the resulting state does not
 * change afterwards.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo

/**
 * The state of the default network at the moment observe is called.
 */
class NetworkStateProvider private constructor(val state: State) {

    sealed class State {
        sealed class Detected : State() {
            class Available(val capabilities: NetworkCapabilities) : Detected()
            class Legacy(val networkInfo: NetworkInfo) : Detected()
        }

        object Unavailable : State()
    }

    companion object {
        fun observe(context: Context): NetworkStateProvider {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork can be null, and getNetworkCapabilities can return null even for a
            // non-null network; either case leaves capabilities null.
            val capabilities = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
            val networkInfo = cm.activeNetworkInfo
            return NetworkStateProvider(
                when {
                    capabilities != null -> State.Detected.Available(capabilities)
                    networkInfo != null -> State.Detected.Legacy(networkInfo)
                    else -> State.Unavailable
                }
            )
        }
    }
}
