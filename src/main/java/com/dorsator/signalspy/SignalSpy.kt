package com.dorsator.signalspy

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import app.signal.ConnectionDataFlow
import com.dorsator.signalspy.models.ConnectionData
import gb.a_2
import gb.c_2
import gb.d_2
import java.util.concurrent.TimeUnit
import unnamed.ObjectBoxManager

class SignalSpy : Application() {
    private val logTag: String = "SSAPP"

    /**
     * The companion keeps the most recently created instance.
     */
    init {
        instance = this
    }

    companion object {
        private var initialized = false
        private var instance: SignalSpy? = null
        private val listeners: MutableSet<String> = mutableSetOf()
        private var disposable: hb.b_2? = null
        private lateinit var flowable: c_2<ConnectionData>

        var currentJson: String = ""
        var previousJson: String = ""

        fun getTag(spin: SignalSpy): String {
            return spin.logTag;
        }

        private fun startMonitoring(
            telephonyManager: TelephonyManager,
            instance: SignalSpy,
            millis: Long,
            flowableEmitter: d_2<ConnectionData>
        ) {
            val connectionFlow = ConnectionDataFlow().createConnectionFlow(
                telephonyManager,
                instance.applicationContext,
                Handler(Looper.getMainLooper())
                )
            val samplerFlow = connectionFlow!!
                .w(fb.b_2.c())
                .z(millis, TimeUnit.MILLISECONDS, true)
                .r(fb.b_2.c())

            // Errors are rethrown, every sampled item goes to the DataHandler
            disposable = vb.b_2.f(
                samplerFlow,
                { error: Throwable -> throw error },
                null,
                DataHandler(instance, flowableEmitter),
                2,
                null
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        initDatabase()
    }

    private fun initDatabase() {
        // The flag lives in the companion, so ObjectBox is set up once per process even if
        // onCreate runs again.
        if (!initialized)  {
            ObjectBoxManager.initObjectBox(applicationContext)
            initialized = true
        }
    }

    fun observeConnectionData(listener: String): c_2<ConnectionData> {
        val flutterPrefs = applicationContext.getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
        // The preference holds seconds and defaults to 5, so the default delay is 5 * 1000 = 5000
        // ms.
        val timeoutSeconds = flutterPrefs.getLong("flutter.historyTimeout", 5)
        val globalDelay = timeoutSeconds * 1000

        Log.d(logTag, "Setting Delay History intervals to: $globalDelay ")

        // Listeners are a set of names, so adding the same name twice keeps one entry, and one
        // removeListener drops it.
        listeners.add(listener)

        // Only startMonitoring assigns disposable, so until it runs each call builds a new
        // flowable. After that, the delay read above is logged but the existing flowable keeps the
        // delay it was built with.
        if (disposable == null) {
            val telephonyManager = applicationContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val userCallback = this

            flowable = c_2.g<ConnectionData>({ flowableEmitter: d_2<ConnectionData> ->
                startMonitoring(telephonyManager, userCallback, globalDelay, flowableEmitter)
            }, a_2.MISSING)
                // Empty hooks on the flow
                .k {}
                .j {}
                .h {}
                .p {}
                .i {}
                .o(NoOpConsumer)
        }

        return flowable
    }

    fun removeListener(listener: String) {
        Log.d(logTag, "Disconnecting $listener from Data Listener")
        listeners.remove(listener)

        // disposable keeps its value after c(), so a later observeConnectionData returns the
        // existing flowable instead of building one.
        if (listeners.size <= 0) {
            disposable?.c()
        }
    }

    /**
     * With previousJson blank, the next sample is stored as full JSON with diff kind 0.
     */
    fun clearPreviousJson() {
        previousJson = ""
    }
}
