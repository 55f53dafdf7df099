/*
 * Runs a foreground service that keeps one ongoing notification under id 1, and the app's
 * home-screen widgets, showing the latest connection data. Each start command creates the
 * notification channel and subscribes to the application's connection data stream. It then posts
 * the notification through startForeground and reposts it with the next flipper child shown. Each
 * new stream value is stored in connectionData and triggers updateNotification, which rebuilds
 * both RemoteViews layouts, pushes one of them to each widget and returns a fresh notification.
 * The method channel handler only sets a shared initialized flag, and onDestroy disposes the
 * subscription and removes the listener by its key.
 */
package com.dorsator.signalspy.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.signal.mapNetworkType
import app.signal.WidgetProvider
import com.dorsator.fispy.MainActivity
import com.dorsator.fispy.R
import com.dorsator.signalspy.SignalSpy
import com.dorsator.signalspy.models.ConnectionData
import io.reactivex.rxjava3.disposables.Disposable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.NetworkType
import unnamed.OverrideNetworkType
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.joda.time.DateTime
import java.util.concurrent.atomic.AtomicBoolean

class ForegroundService : Service(), MethodChannel.MethodCallHandler {

    /**
     * Set in onCreate; updateNotification reads it for the widget manager, so updateNotification
     * must not run before onCreate.
     */
    private lateinit var mContext: Context

    /**
     * Latest value from the connection data stream. It is null until the first emission, and then
     * the notification shows only the layouts' own text plus the update time.
     */
    private var connectionData: ConnectionData? = null

    private val description = "ForegroundService Kotlin"
    /**
     * Must match the channel created in createNotificationChannel, because the builder in
     * updateNotification posts to this id.
     */
    private val channelId = "fispy.dorsator.com/notif"

    /**
     * Assigned only inside createNotificationChannel, so that must run before any notify call in
     * onStartCommand or in the subscription.
     */
    private lateinit var notificationManager: NotificationManager

    private var connectionSubscription: Disposable? = null

    /**
     * flipperIndex cycles from 0 to flipperCount inclusive: with a count of 2, successive
     * changeIcon updates go 0 -> 1 -> 2 -> 0.
     */
    private var flipperCount: Int = 2
    private var flipperIndex: Int = 0
    /**
     * Both are rebuilt on every updateNotification call; setDataText writes to both, and the
     * widget loop sends whichever one fits each widget.
     */
    private lateinit var notificationLayout: RemoteViews
    private lateinit var notificationLayoutExpanded: RemoteViews

    companion object {

        private val TAG = "ForegroundService"

        /**
         * Shared lock object for attachContext and onMethodCall; its boolean is set only when the
         * method channel reports that it is initialized.
         */
        private val initializedFlag = AtomicBoolean(false)

        //function to start the service
        fun startService(context: Context, message: String) {
            // Any exception from building or sending the start intent is caught and only logged,
            // so callers such as the boot receiver never see it.
            try {
                Log.d("NOTIFCHECK", "startService service 9b");
                val startIntent = Intent(context, ForegroundService::class.java);
                Log.d("NOTIFCHECK", "startService service 10b");
                // The message travels in the inputExtra extra; onStartCommand in this class does
                // not read it.
                startIntent.putExtra("inputExtra", message);
                Log.d("NOTIFCHECK", "startService service 12b");
                // On Android O and later, a service started this way has to call startForeground
                // soon after, which onStartCommand does.
                ContextCompat.startForegroundService(context, startIntent)
                Log.d("NOTIFCHECK", "startService service 13b");
            } catch (e: Exception) {
                Log.d("NOTIFCHECK", "startService error=" + e);
            }

        }

        //function to stop the service
        fun stopService(context: Context) {
            Log.d("NOTIFCHECK", "stopService service 1")
            val stopIntent = Intent(context, ForegroundService::class.java)
            // Stopping the service leads to onDestroy, which disposes the connection subscription.
            context.stopService(stopIntent)
        }
    }

    //notification channel creating method for android O
    private fun createNotificationChannel() {
        Log.d("NOTIFCHECK", "createNotificationChannel F")
        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Low importance keeps the frequent reposts from making sound.
            val channel = NotificationChannel(
                channelId,
                "channel_name",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "channel_description"
                enableVibration(false)
            }
            notificationManager =
                getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    // Stores the context used for the widget updates
    private fun attachContext(context: Context) {
        Log.d("NOTIFCHECK", "service Start 14")
        // Synchronizes on the same flag object as onMethodCall.
        synchronized(initializedFlag) {
            mContext = context
        }
    }


    // The collapsed and the expanded layout show the same data
    private fun setDataText(viewId: Int, text: CharSequence?) {
        notificationLayout.setTextViewText(viewId, text)
        notificationLayoutExpanded.setTextViewText(viewId, text)
    }

    //notification creating method
    fun updateNotification(
        updateMessage: Boolean,
        changeIcon: Boolean,
        icon: String = "ic_stat_ss"
    ): Notification {
        try {
            Log.d("NOTIFCHECK", "updatedNotification C");


            // Resolves the icon by name among the mipmap resources; a name that is not found
            // yields 0.
            val iconValue = resources.getIdentifier(icon, "mipmap", packageName)

            // Only a changeIcon call advances the flipper; other calls keep the current child.
            if (changeIcon) {
                if (flipperIndex >= flipperCount) {
                    flipperIndex = 0
                } else {
                    flipperIndex += 1
                }

            }

            Log.d(TAG, "updatedNotifcation Called")

            val now = DateTime.now();

            // Collapsed View
            notificationLayout =
                RemoteViews(packageName, R.layout.small_notification_1)
            // Both layouts show the same flipper child, so the collapsed and expanded views stay
            // in step.
            notificationLayout.setDisplayedChild(R.id.small_notification_flipper, flipperIndex)

            // Expanded View
            notificationLayoutExpanded =
                RemoteViews(packageName, R.layout.big_styled_notification)
            notificationLayoutExpanded.setDisplayedChild(R.id.small_notification_flipper, flipperIndex)
            // Only the expanded layout carries the update time.
            notificationLayoutExpanded.setTextViewText(R.id.mainTextView, "Updated ${now}")


                // Gets updated Connection Info
                connectionData?.let {
                    Log.d(TAG, "Connection Data === ${it}");


                    // Mobile Network
                    it.mobileData?.let {
                        // Only the first entry of the mobile list is shown. An empty list leaves
                        // the mobile fields at the layouts' default text, since both layouts were
                        // just rebuilt.
                        if (it.size > 0) {
                            Log.d(TAG, "Data? = ${it}");
                            val mobileNetwork = it.first();

                            setDataText(R.id.cellName, mobileNetwork.mobileNetworkName)
                            // A missing signal type becomes UNKNOWN and missing display info
                            // becomes OVERRIDE_NETWORK_TYPE_NONE before both are passed to
                            // mapNetworkType.
                            val networkMode = mobileNetwork.mobileSignalType ?: NetworkType.UNKNOWN
                            val overrideMode =
                                if (mobileNetwork.displayInfoData == null) OverrideNetworkType.OVERRIDE_NETWORK_TYPE_NONE
                                else mobileNetwork.displayInfoData!!.overrideNetworkType!!
                            val formattedNetworkType =
                                mapNetworkType(networkMode, overrideMode)
                            setDataText(R.id.cellType, formattedNetworkType)

                            // A band that is not known is shown as a question mark.
                            val band = mobileNetwork.mobileSignalBand ?: "?"
                            setDataText(R.id.cellBand, band)

                            setDataText(
                                R.id.cellStrength, mobileNetwork.mobileSignalDbm.toString()
                            )
                        }
                    }

                    // Wifi
                    it.wifiData?.let {
                        // Wifi fields are filled whenever wifiData is present, independent of the
                        // mobile block.
                        setDataText(R.id.wifiName, it.wifiNetwork)
                        setDataText(R.id.wifiType, it.wifiStandard.toString())
                        setDataText(R.id.wifiSpeed, it.wifiSpeed.toString())

                        setDataText(
                            R.id.wifiStrength, it.wifiSignalDbm.toString()
                        )
                    }


                }


                val appWidgetManager = AppWidgetManager.getInstance(mContext)
                val views = RemoteViews(packageName, R.layout.big_styled_notification);
                views.setDisplayedChild(R.id.small_notification_flipper, flipperIndex)
                views.setTextViewText(R.id.mainTextView, "Updated ${now}");

                // Covers every placed instance of WidgetProvider; if none are placed, the loop
                // does nothing.
                val ids = appWidgetManager.getAppWidgetIds(
                    ComponentName(
                        mContext, WidgetProvider::class.java
                    )
                )

                for( id in ids) {

                    val options = appWidgetManager.getAppWidgetOptions(id)
                    val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                    // Get the height of a widget
                    val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                    Log.d(TAG,"starting with $minHeight x $minWidth")
                    Log.d(TAG, "updated?")

                    // Widgets with a minimum height under 100 get the collapsed layout and the
                    // rest get the expanded one. For example, a widget 40 high shows
                    // small_notification_1 and one 180 high shows big_styled_notification.
                    var widgetView: RemoteViews =
                        if (minHeight < 100) {
                            notificationLayout
                        } else {
                            notificationLayoutExpanded
                        }
                    appWidgetManager.updateAppWidget(id, widgetView)
                }


                val myIntent = Intent(applicationContext, MainActivity::class.java)
                // Tapping the notification opens MainActivity; request code 0 with
                // FLAG_UPDATE_CURRENT makes every rebuild share one pending intent.
                val pendingIntent =
                    PendingIntent.getActivity(
                        applicationContext,
                        0,
                        myIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )


            // Ongoing marks the notification as not dismissible, and the decorated style wraps the
            // custom collapsed layout in the system header.
            val builder = NotificationCompat.Builder(applicationContext, channelId).apply {
                setOngoing(true)
                setSmallIcon(iconValue)
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setContent(notificationLayout)
                setContentIntent(pendingIntent)
            }


            // With updateMessage set, setOnlyAlertOnce keeps later posts under the same id from
            // alerting again.
            if (updateMessage) {
                builder.apply {
                    setOngoing(true)
                    setOnlyAlertOnce(true)
                }
            }

            return builder.build()
        } catch (e: Exception) {
            Log.d("NOTIFCHECK", "updatedNotification error=" + e);
            // Rethrows after logging, so callers still see the failure.
            throw e;
        }
    }


    /**
     * Returning null means the service cannot be bound; it runs only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {

        return null
    }

    override fun onCreate() {
        Log.d("NOTIFCHECK", "onCreate A")
        super.onCreate()
        // The service itself serves as the context for widget updates.
        attachContext(this)
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("NOTIFCHECK", "onMethodCall B")
        // Only the initialized call is handled; any other method name is answered with
        // notImplemented.
        if ("ConnectionInfoService.initialized" == call.method) {
            synchronized(initializedFlag) {
                initializedFlag.set(true)
            }
            result.success(null)
        } else {
            result.notImplemented()
        }
    }


    override fun onStart(intent: Intent?, startId: Int) {
        Log.d("NOTIFCHECK", "onStart E")
        super.onStart(intent, startId)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("NOTIFCHECK", "onStartCommand F")

        Log.d("NOTIFCHECK", "onStartCommand action=" + intent?.action)

        // The channel must exist before startForeground or notify posts to channelId.
        createNotificationChannel()




        createNotificationChannel();


        // Connection Data Listener
        val connectionInfoFlow = (applicationContext as SignalSpy).observeConnectionData("foreground_service");

        // Each new connection value replaces connectionData and reposts notification 1 with the
        // icon index unchanged. A repeated start command replaces the earlier subscription.
        connectionSubscription?.dispose()
        // The positional lambdas are onError, onComplete and onNext, in that order; errors and
        // completion are only logged.
        connectionSubscription = connectionInfoFlow.subscribeBy({
            Log.e("ANDROIDFS", "CDLI: ERROR", it)
        }, {
            Log.d("ANDROIDFS", "CDLI: Done!")
        }, { connectionInfo ->

            connectionData = connectionInfo;
            Log.d(TAG, "Getting CI to pass to notification")

            notificationManager.notify(1, updateNotification(
                updateMessage = false,
                changeIcon = false
            ))


        })

        // Posting under id 1 ties this notification to the foreground state; the later notify
        // calls with id 1 replace it instead of adding a second one.
        val notification =
            updateNotification(true, false)
        startForeground(1, notification)

        Log.d("NOTIFCHECK", "areNotificationsEnabled=" + notificationManager.areNotificationsEnabled())

        // areNotificationsPaused exists only from Android Q on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("NOTIFCHECK", "areNotificationsPaused=" + notificationManager.areNotificationsPaused())
        }

        Log.d("NOTIFCHECK", "isNotificationPolicyAccessGranted=" + notificationManager.isNotificationPolicyAccessGranted())

        Log.d("NOTIFCHECK", "onStartCommand calling notify!")
        // changeIcon advances the flipper once per start command, so each repeated start shows the
        // next child.
        notificationManager.notify(1, updateNotification(
            updateMessage = false,
            changeIcon = true
        ))

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent; the only read of the intent here is a null-safe log.
        return Service.START_STICKY
    }


    override fun onDestroy() {
        // Stops the subscription, then removes the listener registered under the same key used in
        // onStartCommand.
        connectionSubscription?.dispose()
        (applicationContext as SignalSpy).removeListener("foreground_service")
        Log.i(TAG, "onDestroy() , service stopped...")
        super.onDestroy()
    }


}
