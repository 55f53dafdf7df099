/*
 * Checks how MobileSignalMonitor fills the LTE band of the first SIM's MobileData. The band can be
 * computed from the EARFCN when the enhanced_band_detection preference is enabled and then written
 * to the Realtime Database, read from the database under the cell's key, or taken from an operator
 * table when nothing is stored. It is left empty without location permission or for an operator
 * that has no table. Each test builds the Device first and then calls getMobileData directly.
 */
package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import app.signal.MobileSignalMonitor;
import com.dorsator.signalspy.models.MobileData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

/** The LTE band of MobileData: EARFCN, the Realtime Database, the precomputed tables. */
public class LteBandTest extends AppTest {

    /**
     * Passes the manager of SUB_A; the tests that change the cell list or the operator do so on
     * device.telephony, not on this per-SIM manager.
     */
    private static MobileData mobileData(Device device) {
        return new MobileSignalMonitor().getMobileData(device.perSim.get(0), device.app);
    }

    @Test
    public void enhancedDetectionTakesTheBandFromTheEarfcnAndReportsIt() {
        Device device = Device.allPermissions();
        // Written before getMobileData runs, so the EARFCN path is taken for the LTE cell with
        // EARFCN 5110, which gives band 12 with frequencies 700 and 739.0.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("enhanced_band_detection", "enabled").commit();

        MobileData data = mobileData(device);

        assertEquals("12", data.getMobileSignalBand());
        assertEquals(700, data.getLteBandDetails().getFrequency());
        assertEquals(739.0, data.getLteBandDetails().getExactFrequency(), 0.001);
        // A one-element array lets the anonymous listener hand back the value; the assertion reads
        // it right after the listener is added.
        Object[] stored = new Object[1];
        // The key is built from the MCC, the MNC and the CI in hex, 310, 260 and C601 for the
        // Device's LTE cell.
        FirebaseDatabase.getInstance().getReference("lte_bands/310_260_C601")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue(Map.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The stored record holds the band and the frequency 700, not the exact 739.0.
        assertEquals(Map.of("band", 12, "frequency", 700), stored[0]);
    }

    @Test
    public void enhancedDetectionFindsTheTddBand42() {
        Device device = Device.allPermissions();
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("enhanced_band_detection", "enabled").commit();
        // A single registered cell with EARFCN 42000 replaces both Device cells; it has no MCC or
        // MNC set.
        shadowOf(device.telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(0xC601).setEarfcn(42000).build()).build()));

        assertEquals("42", mobileData(device).getMobileSignalBand());
    }

    @Test
    public void aBandStoredForTheCellComesFromTheDatabase() {
        Device device = Device.allPermissions();
        // A record already stored under this cell's key takes precedence over the operator table,
        // which would otherwise give band 2.
        FirebaseDatabase.getInstance().getReference("lte_bands/310_260_C601")
                .setValue(Map.of("band", 66, "frequency", 2100));

        MobileData data = mobileData(device);

        assertEquals("66", data.getMobileSignalBand());
        assertEquals(2100, data.getLteBandDetails().getFrequency());
    }

    @Test
    public void withNothingStoredTheOperatorsTableGivesTheBand() {
        Device device = Device.allPermissions();

        MobileData data = mobileData(device);

        // CI C601 of 310260: suffix 01 under C6 is band 2
        assertEquals("2", data.getMobileSignalBand());
        assertEquals(1900, data.getLteBandDetails().getFrequency());
    }

    @Test
    public void withoutLocationPermissionTheBandIsEmpty() {
        // Only phone state is granted, so location is denied: the band is the empty string and
        // there are no band details.
        Device device = Device.withPermissions(Manifest.permission.READ_PHONE_STATE);

        MobileData data = mobileData(device);

        assertEquals("", data.getMobileSignalBand());
        assertNull(data.getLteBandDetails());
    }

    @Test
    public void anOperatorWithoutATableGivesBandZeroAndAnEmptyBand() {
        Device device = Device.allPermissions();
        // Switching only the operator to one without a table gives band details with band 0 and an
        // empty band string.
        shadowOf(device.telephony).setNetworkOperator("22210");

        MobileData data = mobileData(device);

        assertEquals("", data.getMobileSignalBand());
        assertEquals(0, data.getLteBandDetails().getBand());
    }
}
