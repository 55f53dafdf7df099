/*
 * Covers the foreground service that shows live signal data in notification 1 and in home-screen
 * widgets, the calls that start and stop it, the boot receiver switches, and the names shown for
 * LTE overrides. Tests seed Device before starting the activity, call startNotification, and then
 * build the service from the intent it recorded, because a service started under Robolectric is
 * only recorded, not run. Signal reports then reach the notification views and the widget layouts.
 * Destroying the service removes its registrations, so only the Flutter stream keeps receiving
 * updates.
 */
package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.signal.NetworkTypeMapperKt;
import app.signal.WidgetProvider;
import com.dorsator.signalspy.SignalSpy;
import com.dorsator.signalspy.receivers.NotificationBroadcastReceiver;
import com.dorsator.signalspy.services.ForegroundService;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.NetworkType;
import unnamed.OverrideNetworkType;

/** The status notification and widgets, and the start on boot. */
public class NotificationTest extends AppTest {

    /**
     * Throws if the ID is missing from the view or names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Creates a widget for WidgetProvider and sets its minimum height in the widget options, which
     * decides the layout checked below.
     */
    private static int widget(AppWidgetManager widgets, int minHeight) {
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.small_notification_1);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        widgets.updateAppWidgetOptions(id, options);
        return id;
    }

    @Test
    public void startNotificationRunsTheServiceThatShowsTheLiveDataUntilStopped() {
        Device device = Device.allPermissions();
        AppWidgetManager widgets = AppWidgetManager.getInstance(device.app);
        // Both widgets exist before the activity starts; 40 gives the collapsed layout and 120 the
        // expanded one.
        int small = widget(widgets, 40);
        int tall = widget(widgets, 120);
        startMainActivity();

        assertEquals(true, call("ConnectionInfoPlugin.startNotification", null).value());
        Intent started = shadowOf(device.app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<ForegroundService> service =
                Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
        // The service's foreground notification ID is 1, the ID read back from the notification
        // manager below.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());

        runFor(0);
        device.reportSignal(-90);
        runFor(5);

        Notification notification = shadowOf(device.app.getSystemService(NotificationManager.class)).getNotification(1);
        // Inflates the notification's RemoteViews so their texts can be read.
        View content = notification.contentView.apply(device.app, null);
        assertEquals("Carrier A", text(content, R.id.cellName));
        // LTE with the NR NSA override from Device shows as 5G, and band 2 comes from the operator
        // table, as in LteBandTest.
        assertEquals("5G", text(content, R.id.cellType));
        assertEquals("2", text(content, R.id.cellBand));
        assertEquals("-90", text(content, R.id.cellStrength));
        assertEquals("Home", text(content, R.id.wifiName));
        // Device sets no Wi-Fi standard, so the unknown name is shown.
        assertEquals("WIFI_STANDARD_UNKNOWN", text(content, R.id.wifiType));
        assertEquals("433", text(content, R.id.wifiSpeed));
        assertEquals("-55", text(content, R.id.wifiStrength));

        View collapsed = shadowOf(widgets).getViewFor(small);
        // The collapsed widget has no mainTextView; the expanded one has it, and its text starts
        // with "Updated ".
        assertNull(collapsed.findViewById(R.id.mainTextView));
        assertEquals("Carrier A", text(collapsed, R.id.cellName));
        View expanded = shadowOf(widgets).getViewFor(tall);
        assertTrue(text(expanded, R.id.mainTextView).startsWith("Updated "));
        assertEquals("Carrier A", text(expanded, R.id.cellName));
        assertEquals("Home", text(expanded, R.id.wifiName));

        // Listening before the stop lets the test show that the stream still gets updates after
        // the service is gone.
        ChannelReply events = listen();
        assertEquals(true, call("ConnectionInfoPlugin.stopNotification", null).value());
        assertEquals(ForegroundService.class.getName(),
                shadowOf(device.app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Once the service is destroyed, its foreground_service key is gone from SignalSpy's
        // static listeners set.
        assertFalse(ReflectionHelpers.<Set<String>>getStaticField(SignalSpy.class, "listeners")
                .contains("foreground_service"));
        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        // Notifications are cleared by hand, so the null check below shows that no later update
        // posts notification 1 again.
        notifications.cancelAll();
        device.reportSignal(-70);
        runFor(5);
        assertFalse(events.values.isEmpty());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aRepeatedStartKeepsOneMonitoringPipelineThatEndsWithTheService() {
        Device device = Device.allPermissions();
        startMainActivity();
        call("ConnectionInfoPlugin.startNotification", null);
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class,
                shadowOf(device.app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
        runFor(0);
        ConnectivityManager connectivity = device.app.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        service.destroy();
        // Destroying the service unregisters that callback; a stream listened to afterwards gets
        // exactly one event for one signal report.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        ChannelReply events = listen();
        device.reportSignal(-80);
        runFor(5);
        assertEquals(1, events.values.size());
    }

    @Test
    public void onlyTheNrOverridesShowLteAs5G() {
        // LTE_CA keeps its own name, and LTE_ADVANCED_PRO shows as plain LTE.
        assertEquals("LTE_CA", NetworkTypeMapperKt.mapNetworkType(NetworkType.LTE,
                OverrideNetworkType.OVERRIDE_NETWORK_TYPE_LTE_CA));
        assertEquals("LTE", NetworkTypeMapperKt.mapNetworkType(NetworkType.LTE,
                OverrideNetworkType.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO));
    }

    @Test
    public void onBootCallsSwitchTheBootReceiver() {
        startMainActivity();
        // The boot receiver starts out disabled; enable and disable each reply true and flip what
        // checkOnBoot reports.
        assertEquals(false, call("ConnectionInfoPlugin.checkOnBoot", null).value());
        assertEquals(true, call("ConnectionInfoPlugin.enableOnBoot", null).value());
        assertEquals(true, call("ConnectionInfoPlugin.checkOnBoot", null).value());
        assertEquals(true, call("ConnectionInfoPlugin.disableOnBoot", null).value());
        assertEquals(false, call("ConnectionInfoPlugin.checkOnBoot", null).value());
    }

    @Test
    public void theReceiverStartsTheServiceOnBootOnlyWhenTheNotificationIsOn() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        NotificationBroadcastReceiver receiver = new NotificationBroadcastReceiver();

        // Without flutter.showNotification a boot broadcast starts nothing, and once the
        // preference is true the same broadcast starts the service.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService());

        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("flutter.showNotification", true).commit();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ForegroundService.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());

        // With the preference still true, the stop action starts nothing, while the start action
        // starts the service.
        receiver.onReceive(app, new Intent(NotificationBroadcastReceiver.INTENT_ACTION_STOP));
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService());
        receiver.onReceive(app, new Intent(NotificationBroadcastReceiver.INTENT_ACTION_START));
        assertEquals(ForegroundService.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }
}
