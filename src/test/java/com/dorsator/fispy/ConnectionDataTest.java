/*
 * Drives MainActivity's method and event channels the way Dart does, using the Device test helper,
 * and checks the JSON ConnectionData that comes back. Each test starts the activity first, then
 * sets up the device, then advances the main looper and the sampling clock with runFor so that
 * samples are taken at known times. The stream test covers sampling, cancelling and listening
 * again. The other tests cover a one-shot reading, a reading that fails, a stream with no
 * permissions, and mapper values that stay null.
 */
package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;

import app.signal.CellInfoMapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The live connection stream and the one-shot reading. */
public class ConnectionDataTest extends AppTest {
    @Before
    public void start() {
        startMainActivity();
    }

    /**
     * Events and replies arrive as JSON strings, so each one is parsed to an object before its
     * fields are checked.
     */
    private static JsonObject json(Object value) {
        return JsonParser.parseString((String) value).getAsJsonObject();
    }

    @Test
    public void listenGivesOneJsonConnectionDataPerSampleUntilCancelled() {
        Device device = Device.allPermissions();
        ChannelReply events = new ChannelReply();
        // Here the argument is a bare JSON string with logging turned on, not the one-element list
        // that the call helper builds.
        messenger.send(STREAM, new MethodCall("listen", "{\"logging\": true}"), events);
        runFor(0);
        // Two signal reports in one 5-second window give one event, which carries the later value,
        // -91, as checked below.
        device.reportSignal(-90);
        device.reportSignal(-91);
        runFor(5);
        assertEquals(1, events.values.size());

        JsonObject data = json(events.values.get(0));
        assertEquals("MOBILE", data.get("connectionType").getAsString());
        assertTrue(data.get("androidPermPhone").getAsBoolean());
        assertTrue(data.get("androidPermLocationMin").getAsBoolean());
        // Two SIMs give two subscriptions, and mobileData has one entry for each, in SUB_A then
        // SUB_B order.
        assertEquals(2, data.getAsJsonObject("simData").getAsJsonArray("sims").size());
        JsonArray mobile = data.getAsJsonArray("mobileData");
        assertEquals(2, mobile.size());
        JsonObject first = mobile.get(0).getAsJsonObject();
        assertEquals(Device.SUB_A, first.get("subscriptionId").getAsInt());
        assertEquals(Device.SUB_B, mobile.get(1).getAsJsonObject().get("subscriptionId").getAsInt());
        assertEquals("Carrier A", first.get("mobileNetworkName").getAsString());
        assertEquals("LTE", first.get("mobileSignalType").getAsString());
        assertEquals(-91, first.get("mobileSignalDbm").getAsInt());
        assertEquals("OVERRIDE_NETWORK_TYPE_NR_NSA",
                first.getAsJsonObject("displayInfoData").get("overrideNetworkType").getAsString());
        JsonObject lteCell = first.getAsJsonArray("cellInfoDatas").get(0).getAsJsonObject();
        assertEquals(-11, lteCell.getAsJsonObject("cellInfoLte").getAsJsonObject("cellSignalStrength")
                .getAsJsonObject("cellSignalStrengthLte").get("rsrq").getAsInt());
        JsonObject nrCell = first.getAsJsonArray("cellInfoDatas").get(1).getAsJsonObject();
        // The NR cell's status reads as CONNECTION_UNKNOWN, and its identity has no
        // operatorAlphaLong key, so an unset nullable field must be left out of the JSON rather
        // than written as null.
        assertEquals("CONNECTION_UNKNOWN", nrCell.get("cellConnectionStatus").getAsString());
        assertFalse(nrCell.getAsJsonObject("cellInfoNr").getAsJsonObject("cellIdentity").has("operatorAlphaLong"));
        JsonObject wifi = data.getAsJsonObject("wifiData");
        assertEquals("Home", wifi.get("wifiNetwork").getAsString());
        assertEquals(36, wifi.get("wifiChannel").getAsInt());
        assertTrue(wifi.has("enabled"));
        assertTrue(data.has("lastUpdated"));

        // A new report in the next window gives a second event, with both subscriptions still
        // present and the new dBm value on the first.
        device.reportSignal(-80);
        runFor(5);
        assertEquals(2, events.values.size());
        JsonArray updated = json(events.values.get(1)).getAsJsonArray("mobileData");
        assertEquals(2, updated.size());
        assertEquals(-80, updated.get(0).getAsJsonObject().get("mobileSignalDbm").getAsInt());

        // Cancel is sent with no reply sink. After it, reports over 10 seconds must add no events,
        // and the network callbacks and per-SIM phone state registrations must all be removed.
        messenger.send(STREAM, new MethodCall("cancel", null), null);
        device.reportSignal(-70);
        runFor(10);
        assertEquals(2, events.values.size());
        assertTrue(shadowOf(device.app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(shadowOf(device.perSim.get(0)), "phoneStateRegistrations").isEmpty());

        // Listening again must build a fresh pipeline: one report gives one event, and there is
        // exactly one subscription listener, not one left over from the first listen.
        ChannelReply again = listen();
        device.reportSignal(-60);
        runFor(5);
        assertEquals(1, again.values.size());
        assertEquals(1, ReflectionHelpers.<List<?>>getField(
                shadowOf(device.app.getSystemService(SubscriptionManager.class)), "listeners").size());
    }

    @Test
    public void readingsThatCannotBeMadeStayUnset() {
        // Mapping a null cell gives a result whose type is null, not an exception.
        assertNull(new CellInfoMapper().mapCellInfo(null).getType());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P for the strength path under test and restored in finally, because
        // it is a static field that later tests share.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // No LTE reading and a GSM strength of ASU 99, unknown
            assertNull(new CellInfoMapper().getSignalStrengthDetails(new SignalStrength()).getDbm());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void getConnectionDataRepliesWithOneJsonConnectionData() {
        Device device = Device.allPermissions();
        // The call is made before the signal reports, so the reply has to wait for them; two
        // reports and one runFor(0) must still give exactly one reply, which value() checks.
        ChannelReply reply = call("getConnectionData", null);
        device.reportSignal(-85);
        device.reportSignal(-84);
        runFor(0);

        JsonObject data = json(reply.value());
        assertEquals(2, data.getAsJsonArray("mobileData").size());
        assertEquals("Home", data.getAsJsonObject("wifiData").get("wifiNetwork").getAsString());
        assertTrue(data.has("lastUpdated"));
    }

    @Test
    public void getConnectionDataRepliesErrWhenTheReadingFails() {
        Device device = Device.allPermissions();
        // With SUB_B's TelephonyManager removed the reading fails, and that must reach Dart as the
        // error code "err" with no success value.
        shadowOf(device.telephony).setTelephonyManagerForSubscriptionId(Device.SUB_B, null);
        ChannelReply reply = call("getConnectionData", null);
        runFor(0);

        assertEquals("err", reply.errorCode);
        assertTrue(reply.values.isEmpty());
    }

    @Test
    public void withoutPermissionsTheStreamStillGivesTheDataThatNeedsNone() {
        // The device has no permissions granted here, and only a Wi-Fi network is reported below.
        Device device = Device.withPermissions();
        ChannelReply events = listen();
        device.reportWifiNetwork();
        runFor(5);

        JsonObject data = json(events.value());
        // The permission flags are absent rather than false, and mobileData is omitted while
        // simCount is 0, but Wi-Fi and the connection type are still reported.
        assertFalse(data.has("androidPermPhone"));
        assertFalse(data.has("androidPermLocationMin"));
        assertEquals(0, data.getAsJsonObject("simData").get("simCount").getAsInt());
        assertFalse(data.has("mobileData"));
        assertEquals("WIFI", data.get("connectionType").getAsString());
        assertEquals("Home", data.getAsJsonObject("wifiData").get("wifiNetwork").getAsString());
    }
}
