/*
 * Seeds Robolectric's shadow system services with a fixed phone: two active subscriptions with one
 * TelephonyManager each, an LTE serving cell and an unregistered NR cell, LTE with an NR NSA
 * display override, and a connected Wi-Fi network. The factory methods grant the permissions first
 * and then run setUp, so all this data is in place before a test reads it. Afterwards reportSignal
 * and reportWifiNetwork push changes straight into the phone-state listeners and network callbacks
 * that app code has registered on these same shadows.
 */
package com.dorsator.fispy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Device data set through Robolectric's shadows: two active SIMs (subscriptions 1 and 2), an
 * LTE cell and an NR cell, service state, display info, a Wi-Fi connection.
 */
public final class Device {
    /**
     * Used both as subscription IDs in the subscription list and as the IDs of the
     * per-subscription managers, so the two stay in step.
     */
    public static final int SUB_A = 1;
    public static final int SUB_B = 2;

    /**
     * Set at construction, before setUp runs; telephony is the default manager, and perSim
     * receives one manager per subscription, SUB_A first.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    public final List<TelephonyManager> perSim = new ArrayList<>();

    /**
     * Grants exactly the listed permissions and leaves the others denied; LteBandTest uses this to
     * take away location access.
     */
    public static Device withPermissions(String... permissions) {
        Device device = new Device();
        shadowOf(device.app).grantPermissions(permissions);
        device.setUp();
        return device;
    }

    /**
     * Phone state plus fine and coarse location.
     */
    public static Device allPermissions() {
        return withPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Builds new CellInfo objects on each call, used both for the default manager's cell list and
     * for each SIM's callback cells. The LTE cell is the registered primary serving cell with RSRP
     * -95, MCC 310, MNC 260, CI 0xC601 and EARFCN 5110.
     */
    public static List<CellInfo> cells() {
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellConnectionStatus(CellInfo.CONNECTION_PRIMARY_SERVING)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260")
                        .setCi(0xC601).setPci(12).setTac(7).setEarfcn(5110)
                        .setLongOperatorName("Carrier A").setShortOperatorName("CarA").build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(-95).setRsrq(-11).setRssnr(5).setRssi(-70).build())
                .build();
        // The NR cell is not registered and has connection status unknown.
        CellInfo nr = CellInfoNrBuilder.newBuilder().setRegistered(false)
                .setCellConnectionStatus(CellInfo.CONNECTION_UNKNOWN)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("310").setMnc("260")
                        .setNci(1234L).setPci(40).setTac(7).setNrarfcn(520110).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder()
                        .setSsRsrp(-100).setSsRsrq(-12).setSsSinr(8).build())
                .build();
        return Arrays.asList(lte, nr);
    }

    private void setUp() {
        // Two subscriptions in slots 0 and 1 with different MCC/MNC pairs, 310/260 and 311/480.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(SUB_A).setSimSlotIndex(0).setDisplayName("SIM A")
                        .setCarrierName("Carrier A").setMcc("310").setMnc("260").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(SUB_B).setSimSlotIndex(1).setDisplayName("SIM B")
                        .setCarrierName("Carrier B").setMcc("311").setMnc("480").buildSubscriptionInfo()));

        ShadowTelephonyManager shadow = shadowOf(telephony);
        // The default manager carries the network operator of SUB_A.
        shadow.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadow.setNetworkOperator("310260");
        shadow.setAllCellInfo(cells());
        for (int subId : new int[] {SUB_A, SUB_B}) {
            // Built by reflection through the (Context, int) constructor so that each manager is
            // bound to its subscription ID.
            TelephonyManager sim = ReflectionHelpers.callConstructor(TelephonyManager.class,
                    ClassParameter.from(Context.class, app), ClassParameter.from(int.class, subId));
            ShadowTelephonyManager simShadow = shadowOf(sim);
            simShadow.setSimOperatorName(subId == SUB_A ? "Carrier A" : "Carrier B");
            simShadow.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
            simShadow.setNetworkOperator(subId == SUB_A ? "310260" : "311480");
            // Both SIMs get the same service state, named after Carrier A, with voice and data
            // registration state 0, the value of ServiceState.STATE_IN_SERVICE.
            simShadow.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(0).setDataRegState(0)
                    .setOperatorName("Carrier A", "CarA", "310260").build());
            // Callback cell infos are what the shadow hands to requestCellInfoUpdate callbacks.
            simShadow.setCallbackCellInfos(cells());
            // LTE with the NR NSA override; NotificationTest expects this pair to be shown as 5G.
            simShadow.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                    TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
            // Makes createForSubscriptionId on the default manager return this per-SIM manager.
            shadow.setTelephonyManagerForSubscriptionId(subId, sim);
            perSim.add(sim);
        }

        // Wi-Fi values read back by NotificationTest: SSID Home, RSSI -55 and link speed 433; the
        // frequency is 5180.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setRssi(-55);
        shadowOf(wifi).setFrequency(5180);
        shadowOf(wifi).setLinkSpeed(433);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    /**
     * The SIMs report a new signal strength, as the modem does after listen. The listeners are
     * called from a copy of the registrations, so that one may stop listening while it is called,
     * which the shadow's own loop cannot take.
     */
    public void reportSignal(int rsrp) {
        // One LTE strength object is shared by both SIMs, but each SIM gets its own SignalStrength
        // around it.
        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).build();
        for (TelephonyManager sim : perSim) {
            SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(lte)).build();
            // Written into the shadow's private fields by reflection, so getSignalStrength returns
            // the new value and the listener map can be read; the strings must match the shadow's
            // field names.
            ReflectionHelpers.setField(shadowOf(sim), "signalStrength", strength);
            Map<PhoneStateListener, Integer> registrations =
                    ReflectionHelpers.getField(shadowOf(sim), "phoneStateRegistrations");
            for (Map.Entry<PhoneStateListener, Integer> listening : new ArrayList<>(registrations.entrySet())) {
                // Only listeners whose registration mask has the LISTEN_SIGNAL_STRENGTHS bit are
                // called; a listener registered for other events alone is skipped.
                if ((listening.getValue() & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                    // Called synchronously on the test thread, SIM by SIM, so a listener
                    // registered on both SIMs hears the same value twice.
                    listening.getKey().onSignalStrengthsChanged(strength);
                }
            }
        }
    }

    /** The default network changes to Wi-Fi, as ConnectivityManager reports it. */
    public void reportWifiNetwork() {
        // The capabilities are attached to the current active network, and then each registered
        // NetworkCallback is told of them directly on the test thread.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
        }
    }
}
