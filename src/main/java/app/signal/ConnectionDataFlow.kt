/*
 * Builds an RxJava Flowable that keeps emitting one shared, mutable ConnectionData object. It
 * emits when the mobile readings of any SIM change, and when the default network changes. On each
 * subscription it reads Wi-Fi and SIM data once and registers a default-network callback. It then
 * builds one combineLatest stream per active SIM, each writing that SIM's entry into
 * connectionData.mobileData, and combines them so the outer stream emits only after every SIM
 * stream has produced a value. The network callback updates the same object and emits it through
 * the handler. Cancelling releases both sources.
 */
package app.signal

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import com.dorsator.signalspy.models.ConnectionData
import com.dorsator.signalspy.models.DisplayInfoData
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.Flowables
import unnamed.ConnectionType

class ConnectionDataFlow {
    /**
     * Also read by NetworkChangeCallback through its dataFlow reference, so both log under the
     * same tag.
     */
    private val logTag = "CONHUBLIST"
    /**
     * Holds the outer SIM subscription of the most recent subscriber; a later subscription
     * overwrites it.
     */
    private var subscription: Disposable? = null
    private var debug: Boolean = true

    /**
     * Each subscriber gets its own ConnectionData, callback and SIM streams, because all of them
     * are created inside the Flowable.create lambda. The same instance is passed to onNext every
     * time, so with BUFFER backpressure, queued items all point at its current state, not at
     * snapshots.
     */
    @Suppress("LongParameterList")
    fun createConnectionFlow(
        telephonyManager: TelephonyManager,
        context: Context,
        handler: Handler,
        debugLogging: Boolean = true
    ): Flowable<ConnectionData> {
        debug = debugLogging
        return Flowable.create<ConnectionData>( { fe ->

            val connectionData = ConnectionData()
            // Both are read once per subscription. Wi-Fi is re-read only by the callback, and the
            // SIM list is never refreshed, so the per-SIM streams stay fixed for the life of this
            // subscription.
            connectionData.wifiData = WifiDataCollector().readConnectionData(context)
            connectionData.simData = SimInfoCollector().collectSimData(context)
            if (debugLogging) Log.d(logTag, "Got Sim Data = ${connectionData.simData}")


            // Gets the same connectionData and emitter as the SIM streams, so both paths mutate
            // and emit one object.
            val networkCallbackChange = NetworkChangeCallback(debugLogging, this, connectionData, context, handler, fe)


            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(networkCallbackChange)

            if (debugLogging) Log.d(logTag, "Starting Sim Flowables")

            // The Boolean carries no data; it only marks that a SIM's entry in mobileData was
            // updated.
            val simFlowables: MutableList<Flowable<Boolean>> = mutableListOf()

            connectionData.simData!!.sims.forEachIndexed { simIndex, simSlot ->
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                val subTelManager = telephonyManager.createForSubscriptionId(simSlot.subscriptionId!!)

                // Runs the combiner only after each of the four sources has emitted at least once,
                // then again on any later change of any of them.
                simFlowables.add(
                    Flowables.combineLatest(
                        MobileSignalMonitor().observeServiceState(subTelManager!!),     // Flowable<ServiceStateData>
                        MobileSignalMonitor().observeCellInfo(context, subTelManager),
                        MobileSignalMonitor().observeSignalStrength(subTelManager),// Flowable<SignalStrengthDetails>
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            MobileSignalMonitor().observeDisplayInfo(subTelManager, context)
                        }
                        else {
                            // Emits one default value and never completes, so the combiner still
                            // gets its fourth input and fires on the other three.
                            Flowable.create<DisplayInfoData>({ emitter ->
                                // Below Android R a default DisplayInfoData is emitted
                                emitter.onNext(DisplayInfoData())
                            }, BackpressureStrategy.BUFFER)
                        })                                               // Flowable<DisplayInfoData>
                    ) { serviceStateData, cellInfoList, signalStrengthDetails, displayInfoData ->
                        if (debugLogging) Log.d(logTag, "Getting Mobile Data")
                        // Base mobile data is read fresh from the per-subscription manager on
                        // every event, then overlaid with the latest values from the four streams.
                        val simMobileData = MobileSignalMonitor().getMobileData(subTelManager!!, context)
                        if (debugLogging) Log.d(logTag, "Got Mobile Data simMobileData=$simMobileData")

                        simMobileData.simIndex = simIndex
                        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                        simMobileData.subscriptionId = simSlot.subscriptionId!!
                        simMobileData.serviceStateData = serviceStateData
                        simMobileData.cellInfoDatas = cellInfoList.toMutableList()
                        simMobileData.mobileSignalLevel = signalStrengthDetails.level
                        simMobileData.mobileSignalDbm = signalStrengthDetails.dbm
                        simMobileData.displayInfoData = displayInfoData

                        if (debugLogging) Log.d(logTag, "finding the index of the subscriptionId")

                        // If no entry has this subscriptionId, find gives null and indexOf returns
                        // -1. Example: with entries for subscriptions 3 and 5, an event for 5
                        // gives index 1 and replaces that entry, while an event for 7 appends.
                        // This keeps one entry per subscription.
                        val index = connectionData.mobileData.indexOf(connectionData.mobileData.find { it.subscriptionId == simMobileData.subscriptionId })

                        if (debugLogging) Log.d(logTag, "before connectionData.mobileData=${connectionData.mobileData}")
                        if (index >= 0) {
                            connectionData.mobileData[index] = simMobileData
                        }
                        else {
                            connectionData.mobileData.add(simMobileData)
                        }
                        if (debugLogging) Log.d(logTag, "after connectionData.mobileData=${connectionData.mobileData}")

                        // The outer combine ignores this value and only uses it as a trigger.
                        true // Return a signal that this data chunk is ready

                    } // mapFunction for the inner combineLatest
                ) // end simFlowables.add()
            } // end connectionData.simData!!.sims.forEachIndexed

            // Combine all flowables using combineLatest array where each element is a single connection data event for a SIM slot
            Flowable.combineLatest(
                simFlowables
            ) { _: Array<Any?> -> true }
                .subscribe(
                    { _ ->
                    connectionData.connectionType = CellInfoMapper().getNetworkType(context)
                    // Type and airplane mode are refreshed here too, so SIM-driven emissions do
                    // not carry stale network fields. usingMobileData is not updated on this path.
                    connectionData.airplaneMode = CellInfoMapper().isAirplaneModeOn(context)
                    fe.onNext(connectionData)
                    },
                    {  },
                    { /* Noop */ }
                )
                .also {
                    // The same Disposable is captured as sims for the cancel action, so cancelling
                    // does not depend on this field keeping its value.
                    subscription = it // Keep the subscription
                    // Cancelling this flow releases the network callback and the SIM flows
                    val sims = it
                    // Runs when the downstream cancels or disposes. It unregisters the network
                    // callback and stops every per-SIM stream together.
                    fe.setCancellable {
                        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallbackChange)
                        sims.dispose()
                    }
                }
        }, BackpressureStrategy.BUFFER)
            // Log when the subscriber cancels
            .doOnCancel { Log.d(logTag, "CDLI: cancelled or disposed") }
    } // end fun createConnectionFlow()

    /**
     * Receives default-network events for one subscription. It writes directly into the shared
     * ConnectionData and emits it on the handler's thread.
     */
    private class NetworkChangeCallback(
        private val debug: Boolean,
        private val dataFlow: ConnectionDataFlow,
        private val connectionData: ConnectionData,
        private val context: Context,
        private val handler: Handler,
        private val fe: FlowableEmitter<ConnectionData>
    ) : ConnectivityManager.NetworkCallback() {
        /**
         * Only logs; fields are updated when capabilities arrive.
         */
        override fun onAvailable(network: Network) {
            if (debug) Log.d(dataFlow.logTag, "ConnectivityManager.NetworkCallback onAvailable")
            super.onAvailable(network)
        }

        /**
         * Wi-Fi data is re-read only when the network has Wi-Fi transport; otherwise the earlier
         * wifiData stays in the object.
         */
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            if (debug) Log.d(dataFlow.logTag, "ConnectivityManager.NetworkCallback onAvailable")

            if (debug) Log.d(dataFlow.logTag, "ConnectivityManager.NetworkCallback hasTransport=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)}")

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                connectionData.wifiData = WifiDataCollector().readConnectionData(context)
            }

            connectionData.connectionType = CellInfoMapper().getNetworkType(context)
            if (debug) Log.d(dataFlow.logTag, "ConnectivityManager.NetworkCallback getConnectionType=${CellInfoMapper().getNetworkType(context)}")

            connectionData.airplaneMode = CellInfoMapper().isAirplaneModeOn(context)
            if (debug) Log.d(dataFlow.logTag, "ConnectivityManager.NetworkCallback getConnectionType=${CellInfoMapper().getNetworkType(context)}")

            // Set only here. onLost and the SIM path leave the previous value.
            connectionData.usingMobileData = (CellInfoMapper().getNetworkType(context) == ConnectionType.MOBILE)

            // Fields are set before posting, but they can change again before the posted onNext
            // runs, so the emitted object shows the state at delivery time.
            handler.post {
                emitConnectionData(fe, connectionData)
            }

            super.onCapabilitiesChanged(network, networkCapabilities)

        }
        private fun emitConnectionData(emitter: FlowableEmitter<ConnectionData>, connectionData: ConnectionData) {
            emitter.onNext(connectionData)
        }
        /**
         * Refreshes only type and airplane mode; wifiData and usingMobileData keep their last
         * values.
         */
        override fun onLost(network: Network) {
            connectionData.connectionType = CellInfoMapper().getNetworkType(context)
            connectionData.airplaneMode = CellInfoMapper().isAirplaneModeOn(context)

            handler.post {
                emitOnLost(fe, connectionData)
            }


            super.onLost(network)
        }

        private fun emitOnLost(emitter: FlowableEmitter<ConnectionData>, connectionData: ConnectionData) {
            emitter.onNext(connectionData)
        }

    }

} // end class ConnectionDataFlow
