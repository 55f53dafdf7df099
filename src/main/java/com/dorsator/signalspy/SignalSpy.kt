/*
 * Application class that initializes the ObjectBox database once on creation and gives named
 * listeners one shared Flowable of ConnectionData. The first observeConnectionData call builds
 * that Flowable. Subscribing to it starts ConnectionDataFlow on the main thread, samples it at the
 * configured interval and sends each sample through DataHandler. DataHandler writes history and
 * re-emits the sample into the Flowable. Listener names are kept in a set, and once removeListener
 * empties the set the sampling subscription is disposed.
 */
package com.dorsator.signalspy

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import app.signal.ConnectionDataFlow
import com.dorsator.signalspy.models.ConnectionData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import unnamed.ObjectBoxManager

open class SignalSpy : Application() {
    private val logTag: String = "SSAPP"

    /**
     * Records the instance in the companion as soon as the Application is constructed.
     */
    init {
        instance = this
    }

    companion object {
        /**
         * Makes initDatabase a no-op after the first successful call.
         */
        private var initialized = false
        private var instance: SignalSpy? = null
        /**
         * A set, so registering the same name twice counts once and a single removeListener drops
         * it.
         */
        private val listeners: MutableSet<String> = mutableSetOf()
        private var disposable: Disposable? = null
        /**
         * Assigned only in observeConnectionData, which must run before this is read.
         */
        private lateinit var flowable: Flowable<ConnectionData>

        /**
         * Shared with DataHandler, which diffs these two to decide what each history entry stores.
         */
        var currentJson: String = ""
        var previousJson: String = ""

        fun getTag(spin: SignalSpy): String {
            return spin.logTag;
        }

        private fun startMonitoring(
            telephonyManager: TelephonyManager,
            instance: SignalSpy,
            millis: Long,
            flowableEmitter: FlowableEmitter<ConnectionData>
        ) {
            val connectionFlow = ConnectionDataFlow().createConnectionFlow(
                telephonyManager,
                instance.applicationContext,
                Handler(Looper.getMainLooper())
                )
            // With emitLast set to true, the latest unsampled item is still emitted when the
            // source completes.
            val samplerFlow = connectionFlow
                .subscribeOn(AndroidSchedulers.mainThread())
                .sample(millis, TimeUnit.MILLISECONDS, true)
                .observeOn(AndroidSchedulers.mainThread())

            // Errors are rethrown, every sampled item goes to the DataHandler; the sampling ends
            // when the last subscriber cancels
            disposable = samplerFlow.subscribeBy(
                onError = { error: Throwable -> throw error },
                onNext = DataHandler(instance, flowableEmitter)
            ).also { flowableEmitter.setDisposable(it) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        initDatabase()
    }

    private fun initDatabase() {
        if (!initialized)  {
            ObjectBoxManager.initObjectBox(applicationContext)
            initialized = true
        }
    }

    fun observeConnectionData(listener: String): Flowable<ConnectionData> {
        val flutterPrefs = applicationContext.getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
        val timeoutSeconds = flutterPrefs.getLong("flutter.historyTimeout", 5)
        // The preference is in seconds, so the default of 5 gives a 5000 ms sampling interval.
        val globalDelay = timeoutSeconds * 1000

        Log.d(logTag, "Setting Delay History intervals to: $globalDelay ")

        listeners.add(listener)

        // Only the first call builds the pipeline; later calls reuse it, so a changed timeout
        // preference has no effect on the running interval.
        if (disposable == null) {
            val telephonyManager = applicationContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager

            // This lambda runs when the shared Flowable gets its first subscriber, and
            // startMonitoring ties the sampling disposable to this emitter.
            flowable = Flowable.create<ConnectionData>({ flowableEmitter: FlowableEmitter<ConnectionData> ->
                startMonitoring(telephonyManager, this, globalDelay, flowableEmitter)
            }, BackpressureStrategy.MISSING)
                .doOnSubscribe(NoOpConsumer)
                // Every listener shares the one monitoring pipeline and its history writer
                .share()
        }

        return flowable
    }

    fun removeListener(listener: String) {
        Log.d(logTag, "Disconnecting $listener from Data Listener")
        listeners.remove(listener)

        // disposable keeps its value after dispose(), so a later observeConnectionData returns the
        // existing flowable instead of building one.
        if (listeners.size <= 0) {
            // Disposing stops the sampling and the history writes for every listener at once.
            disposable?.dispose()
        }
    }

    /**
     * Clearing this makes the next sample store its full JSON as a level 0 history entry.
     */
    fun clearPreviousJson() {
        previousJson = ""
    }
}
