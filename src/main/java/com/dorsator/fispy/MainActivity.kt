/*
 * Bridges a Flutter UI to native connection tracking, a stored history of entries, and a
 * foreground service. configureFlutterEngine() stores the application context and registers this
 * activity as the handler of one method channel and one event channel. onListen() subscribes to
 * the application's connection data stream under the key "main_activity" and pushes each item to
 * Flutter as a JSON string, and onCancel() disposes that subscription and removes the listener by
 * the same key. onMethodCall() parses the first list argument as JSON and dispatches on the method
 * name. History queries split entries by level: 1 or lower for the "full" queries, above 1 for the
 * "diff" queries. The public methods at the end serve screens hosted by this activity.
 */
package com.dorsator.fispy

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.PersistableBundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View

import com.google.gson.JsonElement
import com.google.gson.JsonParser

import com.dorsator.fispy.helpers.billing.IabHelper
import com.dorsator.signalspy.SignalSpy
import com.dorsator.signalspy.models.ConnectionData
import com.dorsator.signalspy.models.HistoryEntry
import com.dorsator.signalspy.models.HistoryEntryInfo
import com.dorsator.signalspy.receivers.NotificationBroadcastReceiver
import com.dorsator.signalspy.services.ForegroundService

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy

import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import io.objectbox.query.QueryBuilder

import java.sql.Timestamp
import java.util.ArrayList
import java.util.Date

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import signal.ConnectionTracker
import app.signal.UsageAccessChecker

import org.joda.time.DateTime

import unnamed.ObjectBoxManager

/**
 * Serves both platform channels registered in configureFlutterEngine(): method calls on CONNECTION_INFO_CHANNEL_NAME
 * and the event stream on CONNECTION_INFO_STREAM_CHANNEL_NAME.
 */
class MainActivity: FlutterActivity(), MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {

    private val TAG = "SignalSpyActivity"
    /**
     * Flutter pairs channels by name, so the Dart side must use exactly these two strings to reach
     * the handlers registered below.
     */
    private val CONNECTION_INFO_CHANNEL_NAME = "dorsator.com/connection_info"
    private val CONNECTION_INFO_STREAM_CHANNEL_NAME = "dorsator.com/connection_info_stream"
    /**
     * Set to the application context in configureFlutterEngine(); handlers that read it with !!
     * assume configureFlutterEngine() has already run.
     */
    private var context: Context? = null


    /**
     * Runs before Flutter can send any message, which is why the handlers can read context with
     * !!; this activity handles both channels on the same binary messenger.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        this.context = applicationContext
        // Create a bridge
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CONNECTION_INFO_CHANNEL_NAME)
        channel.setMethodCallHandler(this)

        val streamChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, CONNECTION_INFO_STREAM_CHANNEL_NAME)
        streamChannel.setStreamHandler(this)

    }

    /**
     * Android calls this two-argument overload only for activities declared with persistableMode
     * persistAcrossReboots; otherwise the one-argument onCreate runs and this log line never
     * appears.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        Log.i(TAG, "Lifecycle: onCreate()")
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Assigned in onListen() and disposed in onCancel(); onCancel() therefore relies on onListen()
     * having run first, since reading an unassigned lateinit property throws.
     */
    private lateinit var applicationDataListenerDisposable: Disposable
    /**
     * Taken from the "logging" key of the listen arguments; when onListen() gets null arguments,
     * the value from the previous listen is kept.
     */
    private var loggingEnabled: Boolean = false;


    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        Log.d(TAG, "Lifecycle: onListen")
        if(arguments != null) {
            // The arguments are turned back into text and parsed as JSON, so they must form an
            // object with a boolean "logging" entry; a missing entry makes asBoolean throw.
            var args = JsonParser.parseString(arguments.toString())
            loggingEnabled = args.asJsonObject.get("logging").asBoolean
        }
        Log.d("RXTEST", "JOEJOEJOE")
        var applicationContext =  (applicationContext as SignalSpy)

        // The key "main_activity" names this listener in the application; onCancel() removes it by
        // the same literal, so the two must stay equal.
        var applicationDataListener = applicationContext.observeConnectionData("main_activity")
        // The three lambdas are positional, and subscribeBy takes them in the order onError,
        // onComplete, onNext, so only the third one forwards data.
        applicationDataListenerDisposable = applicationDataListener.subscribeBy(
            {
                Log.e(TAG, "CDLI: ERROR", it)
            },
            {
                Log.d(TAG, "CDLI: Done!")
            },
            {
                Log.d(TAG, "Getting CI to pass to app")
                if(events != null) {
                    // Each ConnectionData item is encoded with kotlinx serialization, so Flutter
                    // receives a JSON string rather than a map.
                    events.success(Json.encodeToString(it));
                } else {
                    Log.d(TAG, "No Events for Flutter channel")
                }
            }
        )
    }

    override fun onCancel(arguments: Any?) {
        Log.d(TAG, "onCancel")
        // The subscription is disposed before the listener is unregistered, so no item is sent to
        // the sink after the stream is cancelled.
        applicationDataListenerDisposable.dispose()
        (applicationContext as SignalSpy).removeListener("main_activity")
        if(loggingEnabled)
            Log.d(TAG, "CDLI: stream cancelled")
    }

    override fun onDestroy() {
        Log.i(TAG, "Lifecycle: onDestroy()")
        super.onDestroy()
    }

    override fun onPause() {
        Log.i(TAG, "Lifecycle: onPause()")
        super.onPause()
    }

    override fun onResume() {
        Log.i(TAG, "Lifecycle: onResume()")
        super.onResume()
    }

    override fun onStart() {
        Log.i(TAG, "Lifecycle: onStart()")
        super.onStart()
    }

    override fun onStop() {
        Log.i(TAG, "Lifecycle: onStop()")
        super.onStop()
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        // Flutter must send the arguments as a list; any other type makes this cast throw. The
        // whole list is passed on unchanged to initializeService() and startNotification().
        var argArray = call.arguments<Any>() as ArrayList<*>?
        Log.i(TAG, "onMethodCall:" + call.method)
        var argsObj: JsonElement? = null
        if(argArray != null) {
            Log.i(TAG, "args:" + argArray);
            // Only the first element is parsed, and an empty list throws here; for example,
            // arguments [{"pageKey":40,"pageSize":20}] give an argsObj holding pageKey 40 and
            // pageSize 20.
            argsObj = JsonParser.parseString(argArray?.get(0).toString())
            Log.i(TAG, "args object:" + argsObj);
        }
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
            "ConnectionInfoPlugin.initializeService" -> {
                // The reply is always true, because initializeService() only logs.
                initializeService(this.context!!, argArray)
                result.success(true)
            }
            "ConnectionInfoPlugin.startNotification" -> {
                // startNotification() sends the reply itself, so this branch does not call result.
                startNotification(this.context!!, argArray, result)
            }
            "ConnectionInfoPlugin.stopNotification" -> {
                stopNotification(this.context!!, result)
            }
            "ConnectionInfoPlugin.enableOnBoot" -> {
                // Turns on the manifest-declared receiver component; DONT_KILL_APP keeps the
                // running process alive while the setting changes.
                val receiver = ComponentName(this, NotificationBroadcastReceiver::class.java)
                val pm: PackageManager = packageManager
                pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP)
                result.success(true)
            }
            "ConnectionInfoPlugin.disableOnBoot" -> {
                val receiver = ComponentName(this, NotificationBroadcastReceiver::class.java)
                val pm: PackageManager = packageManager
                pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP)
                result.success(true)
            }
            "ConnectionInfoPlugin.checkOnBoot" -> {
                val receiver = ComponentName(this, NotificationBroadcastReceiver::class.java)
                val pm: PackageManager = packageManager
                // An untouched component reports COMPONENT_ENABLED_STATE_DEFAULT, which this check
                // answers with false even if the manifest enables the receiver.
                val enabled = pm.getComponentEnabledSetting(receiver)
                if(enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    result.success(true)
                } else {
                    result.success(false)
                }
            }
            "getFullHistoryEntries" -> {
                // Throws when the call carried no arguments, since argsObj is then still null.
                var argMap = argsObj!!
                // pageKey and pageSize must both be present; a missing value throws.
                var _pageKey = argMap.asJsonObject.get("pageKey").asLong
                var _pageSize = argMap.asJsonObject.get("pageSize").asLong

                Log.i(TAG, "Getting query - " + _pageKey + " / " + _pageSize)

                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Keeps entries with lastUpdated no later than now and level 1 or lower,
                    // newest first. find(offset, limit) treats pageKey as a row offset, not a page
                    // number, so pageKey 40 with pageSize 20 returns rows 41 to 60 of that
                    // ordering.
                    var entries = historyBox.query( HistoryEntryInfo.lastUpdatedProperty.lessOrEqual(Date()).and(HistoryEntryInfo.levelProperty.lessOrEqual(1)))
                        .order(HistoryEntryInfo.lastUpdatedProperty, QueryBuilder.DESCENDING)
                        .build()
                        .find(_pageKey, _pageSize)
                    result.success(Json.encodeToString(entries));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getDiffHistoryEntries" -> {

                Log.d("DIFFDATE", "ENTRY: getDiffHistoryEntries ")
                Log.d("DIFFDATE", "ENTRY: getDiffHistoryEntries  / and " + Date())
                var argMap = argsObj!!
                // Keep only the first 19 characters (date and time to the second)
                var _fromDate = argMap.asJsonObject.get("fromDate").asString!!
                // Timestamp.valueOf below needs the form "yyyy-mm-dd hh:mm:ss" with a space
                // between date and time, so a string using a T separator throws there; any
                // fractional seconds are dropped by this cut.
                var _fromDateString = _fromDate.take(19)
                var _toDate = argMap.asJsonObject.get("toDate").asString!!
                var _toDateString = _toDate.take(19)


                Log.d("DIFFDATE", "Get Diff from " + _fromDateString + " to " + _toDateString + " / and " + Date())

                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {

                    Log.d("DIFFDATE", "Get Objectbox")

                    // Timestamp.valueOf reads the string in the device's default time zone.
                    Log.d("DIFFDATE", "Querying for a Date fromDate - " + Timestamp.valueOf(_fromDateString) +
                    " and toDate = " + Timestamp.valueOf(_toDateString))

                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // The level condition is the reverse of the full queries (level above 1), and
                    // find() without arguments returns every match in one unpaged list.
                    var entries = historyBox.query( HistoryEntryInfo.lastUpdatedProperty.between(Timestamp.valueOf(_fromDateString), Timestamp.valueOf(_toDateString)).and(HistoryEntryInfo.levelProperty.greater(1)))
                        .order(HistoryEntryInfo.lastUpdatedProperty, QueryBuilder.DESCENDING)
                        .build()
                        .find()
                    Log.d("DIFFDATE", "Found " + entries.size)

                    result.success(Json.encodeToString(entries));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getAllHistoryCount" -> {
                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Counts every stored entry, with no date or level filter, so it equals the
                    // full count plus the diff count only when no entry is dated after now.
                    var count = historyBox
                        .count()
                    // Counts are sent as JSON-encoded strings, so a count of 42 reaches Flutter as
                    // the text "42".
                    result.success(Json.encodeToString(count));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getDiffHistoryCount" -> {
                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Differs from getFullHistoryCount only in the level condition, greater(1)
                    // instead of lessOrEqual(1).
                    var count = historyBox.query( HistoryEntryInfo.lastUpdatedProperty.lessOrEqual(Date()).and(HistoryEntryInfo.levelProperty.greater(1)))
                        .order(HistoryEntryInfo.lastUpdatedProperty, QueryBuilder.DESCENDING)
                        .build()
                        .count()
                    result.success(Json.encodeToString(count));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getFullHistoryCount" -> {
                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Uses the same condition as getFullHistoryEntries, so Flutter can use this
                    // count to know when paging with pageKey has reached the end.
                    var count = historyBox.query( HistoryEntryInfo.lastUpdatedProperty.lessOrEqual(Date()).and(HistoryEntryInfo.levelProperty.lessOrEqual(1)))
                        .order(HistoryEntryInfo.lastUpdatedProperty, QueryBuilder.DESCENDING)
                        .build()
                        .count()
                    result.success(Json.encodeToString(count));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "clearHistory" -> {
                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Unlike the count methods, this value is sent later as a raw number, not as a
                    // JSON string.
                    var countBefore = historyBox.count()


                    // The value read before historyBox.removeAll() is kept so the reply can report it.
                    Log.d("JOEPRINT", "Count before = " + countBefore)
                    // Entries are removed before the application's previous JSON is cleared.
                    historyBox.removeAll()

                    Log.d("JOEPRINT", "Count after = " + historyBox.count())

                    (applicationContext as SignalSpy).clearPreviousJson()

                    result.success(countBefore)
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getHistory" -> {
                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Returns at most the 20 newest entries dated no later than now, whatever
                    // their level.
                    var entries = historyBox.query(HistoryEntryInfo.lastUpdatedProperty.lessOrEqual(Date())).orderDesc(HistoryEntryInfo.lastUpdatedProperty)
                        .build()
                        .find(0,20)
                    result.success(Json.encodeToString(entries));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getAllHistory" -> {
                var store = ObjectBoxManager.getBoxStore()

                if (store != null) {
                    var historyBox = store.boxFor(HistoryEntry::class.java)

                    // Returns every stored entry, with no filter and no ordering applied.
                    var entries = historyBox.all
                    result.success(Json.encodeToString(entries));
                } else {
                    result.error("noobjectbox", "There is no object box", null)
                }
            }
            "getUsageData" -> {
                var usageAccessChecker = UsageAccessChecker()
                // The reply is a plain boolean from hasUsageStats().
                result.success(usageAccessChecker.hasUsageStats(context!!))
            }
            "getConnectionData" -> {
                val telephonyManager =
                    context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                try {
                    // The try block only catches exceptions thrown while the source is built or
                    // subscribed; errors emitted later by the source reach ErrorCallback instead.
                    val tracker = ConnectionTracker()
                    val connectionDataSource = tracker.getConnectionData(telephonyManager, context!!)
                    // The two positional callbacks take the error and the value, so each call is
                    // answered exactly once, through one of them.
                    connectionDataSource.subscribeBy(
                        ErrorCallback(result),
                        ConnectionDataCallback(result)
                    )
                } catch (ex: Exception) {
                    result.error("err", ex.toString(), null)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Holds the pending reply so the subscription can answer this call when the value arrives.
     */
    private class ConnectionDataCallback(private val result: MethodChannel.Result) :
        (ConnectionData) -> Unit {
        /**
         * lastUpdated is set before encoding, so the JSON sent to Flutter carries the new time.
         */
        override fun invoke(connectionInfo: ConnectionData) {
            // lastUpdated is overwritten with a new DateTime() just before encoding, replacing any
            // value the source set.
            connectionInfo.lastUpdated = DateTime()

            var jsonString = Json.encodeToString(connectionInfo);
            result.success(jsonString)
        }
    }

    private class ErrorCallback(private val result: MethodChannel.Result) :
        (Throwable) -> Unit {
        override fun invoke(err: Throwable) {
            // Every failure uses the code "err", and the message is the throwable's toString().
            result.error("err", err.toString(), null)
        }
    }


    /**
     * Only logs; context and args are not used.
     */
    private fun initializeService(context: Context, args: ArrayList<*>?) {
        Log.i(TAG, "initializeService:")
    }

    private fun startNotification(context: Context, args: ArrayList<*>?, result: MethodChannel.Result?) {
        Log.i(TAG, "startNotification:")
        // Starts the foreground service with this notification text. result is nullable, so a
        // caller that needs no reply can pass null.
        ForegroundService.startService(context, "Foreground Service is running...")
        // Replies true right after startService() returns, without checking the service's state.
        result?.success(true)
    }

    private fun stopNotification(context: Context, result: MethodChannel.Result?) {
        Log.i(TAG, "stopNotification:")
        // Replies true after stopService() returns, like startNotification().
        ForegroundService.stopService(context)
        result?.success(true)
    }

    /**
     * The screens from another version call these on their host activity. This activity shows
     * no navigation, so the checked navigation item is only kept.
     */
    private var checkedNavigationItem = 0
    /**
     * Created on the first call to getmHelper() and reused after that.
     */
    private var billingHelper: IabHelper? = null

    fun changeToolbarTitle(title: String) {
        // setTitle() changes the activity's title, which is what the toolbar shows.
        setTitle(title)
    }

    fun setNavigationViewCheckedItem(menuItemId: Int) {
        // Only stores the id; nothing in this activity reads it.
        checkedNavigationItem = menuItemId
    }

    /** Ads show only to users without the pro level. */
    fun toggleAdMobAds(adView: AdView) {
        // GONE also removes the ad view from the layout, so it takes up no space for users with
        // access.
        adView.visibility = if (FiSpy.getInstance().aclHelper.hasAccess("pro")) View.GONE else View.VISIBLE
    }

    /**
     * Returns the analytics instance for this activity each time it is called.
     */
    fun getFirebaseAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    /**
     * Both buttons get a null listener, so either one only closes the dialog.
     */
    fun showUpdateDialog(title: String, message: String, positive: String, negative: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive, null)
            .setNegativeButton(negative, null)
            .show()
    }

    fun getmHelper(): IabHelper {
        // The elvis operator creates and stores a helper only while billingHelper is null, so
        // every later call returns that same instance.
        return billingHelper ?: IabHelper(this, "").also { billingHelper = it }
    }
}
