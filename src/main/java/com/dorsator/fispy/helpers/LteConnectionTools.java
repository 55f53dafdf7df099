/*
 * Works out which LTE band the phone's registered serving cell uses, and hands it to callers
 * either as an LteBandDetails object through a listener or as a ready-made text label. The
 * listener path first checks location permission, network type and the cell list, then builds a
 * key from the network operator string and the hex cell id. On API 24 and up, with the
 * enhanced_band_detection preference set to enabled, it maps the EARFCN through the LTE_BANDS
 * table and reports any match to Firebase; otherwise it asks Firebase for a stored result. Either
 * path falls back to hard-coded tables that match the last two hex digits of the cell id for three
 * operator codes. One shared instance, holding the application context, serves callers that go
 * through getInstance.
 */
package com.dorsator.fispy.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.database.Exclude;
import com.dorsator.fispy.FiSpy;

import java.util.List;

/**
 * Helper class that handles getting LTE band details of the current serving cell.
 */
public class LteConnectionTools {

    /**
     * Tag shared by the Android log and DorsatorLog calls in this class.
     */
    private static final String TAG = "LteConnectionTools";

    /**
     * Lazily created shared instance returned by getInstance; the constructor stays public, so
     * other instances can also be made directly.
     */
    private static LteConnectionTools instance;

    /**
     * System telephony service, looked up once in the constructor and used for cell info, network
     * type and the operator string.
     */
    private TelephonyManager telephonyManager;
    /**
     * Context used for the location permission check before any cell data is read.
     */
    private Context context;

    // Columns: band, nominal frequency, uplink low, uplink high, downlink low, downlink high,
    // first uplink EARFCN, first downlink EARFCN
    private static final double[][] LTE_BANDS = {
            {1, 2100, 1920.0, 1980.0, 2110.0, 2170.0, 18000.0, 0.0},
            {2, 1900, 1850.0, 1910.0, 1930.0, 1990.0, 18600.0, 600.0},
            {3, 1800, 1710.0, 1785.0, 1805.0, 1880.0, 19200.0, 1200.0},
            {4, 1700, 1710.0, 1755.0, 2110.0, 2155.0, 19950.0, 1950.0},
            {5, 850, 824.0, 849.0, 869.0, 894.0, 20400.0, 2400.0},
            {6, 850, 830.0, 840.0, 875.0, 885.0, 20650.0, 2650.0},
            {7, 2600, 2500.0, 2570.0, 2620.0, 2690.0, 20750.0, 2750.0},
            {8, 900, 880.0, 915.0, 925.0, 960.0, 21450.0, 3450.0},
            {9, 1800, 1749.9, 1784.9, 1844.9, 1879.9, 21800.0, 3800.0},
            {10, 1700, 1710.0, 1770.0, 2110.0, 2170.0, 22150.0, 4150.0},
            {11, 1500, 1427.0, 1447.9, 1475.9, 1495.9, 22750.0, 4750.0},
            {12, 700, 699.0, 716.0, 729.0, 746.0, 23010.0, 5010.0},
            {13, 700, 777.0, 787.0, 746.0, 756.0, 23180.0, 5180.0},
            {14, 700, 788.0, 798.0, 758.0, 768.0, 23280.0, 5280.0},
            {17, 700, 704.0, 716.0, 734.0, 746.0, 23730.0, 5730.0},
            {18, 850, 815.0, 830.0, 860.0, 875.0, 23850.0, 5850.0},
            {19, 850, 830.0, 845.0, 875.0, 890.0, 24000.0, 6000.0},
            {20, 800, 832.0, 862.0, 791.0, 821.0, 24150.0, 6150.0},
            {21, 1500, 1447.9, 1462.9, 1495.9, 1510.9, 24450.0, 6450.0},
            {22, 3500, 3410.0, 3490.0, 3510.0, 3590.0, 24600.0, 6600.0},
            {23, 2000, 2000.0, 2020.0, 2180.0, 2200.0, 25500.0, 7500.0},
            {24, 1600, 1626.5, 1660.5, 1525.0, 1559.0, 25700.0, 7700.0},
            {25, 1900, 1850.0, 1915.0, 1930.0, 1995.0, 26040.0, 8040.0},
            {26, 850, 814.0, 849.0, 859.0, 894.0, 26690.0, 8690.0},
            {27, 850, 807.0, 824.0, 852.0, 869.0, 27040.0, 9040.0},
            {28, 700, 703.0, 748.0, 758.0, 803.0, 27210.0, 9210.0},
            {29, 700, 0.0, 0.0, 717.0, 728.0, 0.0, 9660.0},
            {30, 2300, 2305.0, 2315.0, 2350.0, 2360.0, 27660.0, 9770.0},
            {31, 450, 452.5, 457.5, 462.5, 467.5, 27760.0, 9870.0},
            {33, 2100, 1900.0, 1920.0, 1900.0, 1920.0, 36000.0, 36000.0},
            {34, 2100, 2010.0, 2025.0, 2010.0, 2025.0, 36200.0, 36200.0},
            {35, 1900, 1850.0, 1910.0, 1850.0, 1910.0, 36350.0, 36350.0},
            {36, 1900, 1930.0, 1990.0, 1930.0, 1990.0, 36950.0, 36950.0},
            {37, 1900, 1910.0, 1930.0, 1910.0, 1930.0, 37550.0, 37550.0},
            {38, 2600, 2570.0, 2620.0, 2570.0, 2620.0, 37750.0, 37750.0},
            {39, 1900, 1880.0, 1920.0, 1880.0, 1920.0, 38250.0, 38250.0},
            {40, 2300, 2300.0, 2400.0, 2300.0, 2400.0, 38650.0, 38650.0},
            {41, 2500, 2496.0, 2690.0, 2496.0, 2690.0, 39650.0, 39650.0},
            {42, 3500, 3400.0, 3600.0, 3400.0, 3600.0, 41590.0, 41590.0},
            {43, 3700, 3600.0, 3800.0, 3600.0, 3800.0, 43590.0, 43590.0},
            {44, 700, 703.0, 803.0, 703.0, 803.0, 45590.0, 45590.0},

            {0, 0, 0, 0, 0, 0, 0, 0},
    };


    /**
     * Builds the instance on the first call from the given context's application context; later
     * calls return that instance and ignore their context argument.
     */
    public static LteConnectionTools getInstance(Context context) {
        if (instance == null) {
            instance = new LteConnectionTools(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the context as given; getInstance passes an application context here.
     */
    public LteConnectionTools(Context applicationContext) {
        context = applicationContext;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Callback to get LTE band from its information.
     */
    public interface LteBandListener {
        /**
         * Receives the result of getLteBand or getPrecomputedLteBand; the argument is null when an
         * early check fails.
         */
        void onFinished(LteBandDetails bandDetails);
    }

    /**
     * An object that contains LTE band information, including band number, primary frequency, etc.
     */
    public static class LteBandDetails {
        /**
         * Band number; 0 means unknown, which toString renders as a bare question mark.
         */
        private int band;
        /**
         * Rounded band frequency in MHz from the table or the hard-coded cases; 0 leaves the MHz
         * part out of toString.
         */
        private int frequency;
        /**
         * Carrier frequency in MHz computed from the EARFCN; within this class only
         * getLteBandFromEarfcn sets it.
         */
        private double exactFrequency;
        /**
         * True when a hard-coded table fell through to its default case instead of a listed cell
         * id suffix.
         */
        private boolean isGuessed;

        public int getBand() {
            return band;
        }

        public int getFrequency() {
            return frequency;
        }

        /**
         * Firebase's Exclude annotation leaves this value out when the object is mapped to the
         * database, as it does for isGuessed.
         */
        @Exclude
        public double getExactFrequency() {
            return exactFrequency;
        }

        @Exclude
        public boolean isGuessed() {
            return isGuessed;
        }

        @Override
        public String toString() {
            // Output matches the string-returning getLteBand: band 25, not guessed, at 1900 MHz
            // gives "25 (1900 MHz)", while band 4, guessed, with frequency 0 gives "4?".
            if (band == 0) {
                return "?";
            }
            return band + (isGuessed ? "?" : "") + (frequency == 0 ? "" : " (" + frequency + " MHz)");
        }
    }

    /**
     * Get LTE band information of the registered LTE cell, from its EARFCN, Firebase or precomputed values.
     * @param listener Callback to get the result from.
     */
    public void getLteBand(final LteBandListener listener) {
        // Cell info is not read without fine location permission; the listener gets null instead.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "getLteBand: here 1");
            listener.onFinished(null);
            return;
        }
        List<CellInfo> list = telephonyManager.getAllCellInfo();
        // Only an LTE network type with a non-empty cell list goes on; a null list from
        // getAllCellInfo is handled like an empty one.
        if (telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE
                || list == null || list.size() <= 0) {
            Log.d(TAG, "getLteBand: here 3");
            listener.onFinished(null);
            return;
        }
        Log.d(TAG, "getLteBand: here 2");
        CellInfo cellInfo = null;

        // Takes the first entry that is both LTE and registered, so unregistered neighbour cells
        // are skipped.
        for (CellInfo cellItem : list) {
            Log.d(TAG, "getLteBand: xc " + cellItem);
            if (cellItem instanceof CellInfoLte && cellItem.isRegistered()) {
                cellInfo = cellItem;
                break;
            }
        }
        // No registered LTE cell in the list also yields null.
        if (cellInfo == null) {
            listener.onFinished(null);
            Log.d(TAG, "getLteBand: here 2.1 - ");
            return;
        }

        final CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();

        // Firebase key starts with the operator string split after its first three characters,
        // e.g. "123456" becomes "123_456", or with "none" when the operator string is empty.
        String lacString = telephonyManager.getNetworkOperator().length() > 0
                ? telephonyManager.getNetworkOperator().substring(0, 3)
                + "_" + telephonyManager.getNetworkOperator().substring(3, telephonyManager.getNetworkOperator().length()) : "none";

        // The cell id is appended in uppercase hex, so ci 26 on that operator gives the key
        // "123_456_1A".
        lacString += "_" + Integer.toHexString(cellIdentityLte.getCi()).toUpperCase();

        // getEarfcn only exists from API 24 (N), and the preference must equal "enabled" exactly;
        // any other value takes the Firebase lookup instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && FiSpy.getInstance().getStringPreference("enhanced_band_detection").equals("enabled")) {
            DorsatorLog.d(TAG, "getLteBand: EARFCN = " + cellIdentityLte.getEarfcn());
            LteBandDetails bandDetails = getLteBandFromEarfcn(cellIdentityLte.getEarfcn());
            if (bandDetails != null) {
                // A successful EARFCN match is sent to Firebase under the cell key before the
                // listener receives it.
                FiSpy.getInstance().getFirebaseHelper().reportDetectedLteBand(lacString, bandDetails);
                listener.onFinished(bandDetails);
                Log.d(TAG, "getLteBand: here 2.2");
                return;
            } else {
                // if earfcn gave no result, go to hard-coded values
                getPrecomputedLteBand(cellIdentityLte, listener);
                Log.d(TAG, "getLteBand: here 2.3");
                return;
            }
        } else {
            DorsatorLog.d(TAG, "getLteBand: EARFCN = CAN'T GET or enhanced band detection disabled, retrieving band " +
                    "from Firebase..");

            // In this branch the result reaches the listener only through this callback: a
            // Firebase hit is passed on, while a miss falls back to the hard-coded tables.
            FiSpy.getInstance().getFirebaseHelper().retrieveLteBand(lacString, new LteBandListener() {
                @Override
                public void onFinished(LteBandDetails bandDetails) {
                    if (bandDetails != null) {
                        DorsatorLog.d(TAG, "Retrieved LTE band from Firebase successfully");
                        listener.onFinished(bandDetails);
                    } else {
                        DorsatorLog.d(TAG, "LTE band not found on Firebase, retrieving precomputed LTE band...");
                        getPrecomputedLteBand(cellIdentityLte, listener);
                    }
                }
            });
            Log.d(TAG, "getLteBand: here 2.4");
            return;
        }
    }

    /**
     * Guesses the LTE band from hard-coded cell id suffixes of known operators.
     */
    public void getPrecomputedLteBand(CellIdentityLte cellIdentityLte, final LteBandListener listener) {
        String lacString;

        // Only the last two uppercase hex digits of the cell id are matched. A ci below 16 has a
        // single hex digit, so the listener gets null; a negative ci prints as eight hex digits
        // and goes through the tables like any other value.
        int ci = cellIdentityLte.getCi();
        lacString = Integer.toHexString(ci).toUpperCase();

        if (lacString.length() < 2) {
            listener.onFinished(null);
            return;
        }

        lacString = lacString.substring(lacString.length() - 2);

        // Each operator code has its own suffix table. An unlisted suffix still yields a band, but
        // with isGuessed set. Example: ci 0x1234519 on "310120" ends in "19" and yields band 26 at
        // 800 MHz.
        if (telephonyManager.getNetworkOperator().equals("310120")) {
            LteBandDetails result = new LteBandDetails();
            switch (lacString) {
                case "00":
                case "01":
                case "02":
                case "03":
                    result.band = 25;
                    result.frequency = 1900;
                    break;
                case "09":
                case "0A":
                case "0B":
                case "0C":
                case "0D":
                case "0E":
                case "0F":
                case "10":
                case "11":
                case "19":
                case "1A":
                case "1B":
                    result.band = 26;
                    result.frequency = 800;
                    break;
                case "31":
                case "32":
                case "39":
                case "3A":
                case "3B":
                    result.band = 41;
                    result.frequency = 2500;
                    break;
                default:
                    result.isGuessed = true;
                    result.band = 41;
                    result.frequency = 2500;
                    break;
            }
            listener.onFinished(result);
        } else if (telephonyManager.getNetworkOperator().equals("311870")) {
            LteBandDetails result = new LteBandDetails();

            switch (lacString) {
                case "01":
                case "02":
                case "0A":
                    result.band = 41;
                    result.frequency = 2500;
                    break;
                default:
                    result.isGuessed = true;
                    result.band = 41;
                    result.frequency = 2500;
                    break;
            }
            listener.onFinished(result);
        } else if (telephonyManager.getNetworkOperator().equals("310260")) {
            LteBandDetails result = new LteBandDetails();

            switch (lacString) {
                case "01":
                    // Some suffixes also check the first two hex digits: ci 0xC6000001 prints as
                    // "C6000001", so suffix "01" with prefix "C6" gives band 2, and any other
                    // prefix gives band 4.
                    if (Integer.toHexString(ci).toUpperCase().substring(0, 2).equals("C6")) {
                        result.band = 2;
                        result.frequency = 1900;
                    } else {
                        result.band = 4;
                        result.frequency = 2100;
                    }
                    break;
                case "02":
                    if (Integer.toHexString(ci).toUpperCase().substring(0, 2).equals("C4")) {
                        result.band = 2;
                        result.frequency = 1900;
                    } else {
                        result.band = 4;
                        result.frequency = 2100;
                    }
                    break;
                case "03":
                    result.band = 4;
                    result.frequency = 2100;
                    break;
                case "04":
                case "05":
                case "06":
                    result.band = 12;
                    result.frequency = 700;
                    break;
                case "09":
                    result.band = 2;
                    result.frequency = 1900;
                    break;
                case "0D":
                    if (Integer.toHexString(ci).toUpperCase().substring(0, 2).equals("CA")) {
                        result.band = 2;
                        result.frequency = 1900;
                    } else {
                        result.band = 4;
                        result.frequency = 2100;
                    }
                    break;
                case "15":
                case "16":
                case "17":
                case "18":
                    result.band = 12;
                    result.frequency = 700;
                    break;
                case "2A":
                    result.band = 2;
                    result.frequency = 1900;
                    break;
                case "67":
                    result.band = 4;
                    result.frequency = 2100;
                    break;
                default:
                    // This default sets no frequency, so toString shows only "4?".
                    result.isGuessed = true;
                    result.band = 4;
                    break;
            }
            listener.onFinished(result);
        } else {
            // An unlisted operator gets an empty details object rather than null, and it prints as
            // "?".
            listener.onFinished(new LteBandDetails());
        }
    }

    /**
     * Returns a description of the LTE band guessed from the cell identity.
     */
    public String getLteBand(CellIdentityLte cellIdentityLte) {
        // Synchronous text version of the hard-coded tables; the EARFCN is only logged here, on
        // API 24 and up, and never used to pick the band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DorsatorLog.d(TAG, "getLteBand: EARFCN = " + cellIdentityLte.getEarfcn());
        } else {
            DorsatorLog.d(TAG, "getLteBand: EARFCN = CANT GET");
        }

        String lacString;

        int ci = cellIdentityLte.getCi();
        lacString = Integer.toHexString(ci).toUpperCase();

        // Returns "-" for a ci below 16 and "?" for an unlisted operator, matching the null and
        // empty results of getPrecomputedLteBand.
        if (lacString.length() < 2) {
            return "-";
        }

        lacString = lacString.substring(lacString.length() - 2);

        if (telephonyManager.getNetworkOperator().equals("310120")) {
            switch (lacString) {
                case "00":
                case "01":
                case "02":
                case "03":
                    return "25 (1900 MHz)";
                case "09":
                case "0A":
                case "0B":
                case "0C":
                case "0D":
                case "0E":
                case "0F":
                case "10":
                case "11":
                case "19":
                case "1A":
                case "1B":
                    return "26 (800 MHz)";
                case "31":
                case "32":
                case "39":
                case "3A":
                case "3B":
                    return "41 (2500 MHz)";
                default:
                    return "41? (2500 MHz)";
            }
        } else if (telephonyManager.getNetworkOperator().equals("311870")) {
            switch (lacString) {
                case "01":
                case "02":
                    return "41 (2500 MHz)";
                case "0A":
                    // Unlike getPrecomputedLteBand, suffix "0A" gets its own label here, with a
                    // superscript two.
                    return "41² (2500 MHz)";
                default:
                    return "41? (2500 MHz)";
            }
        } else if (telephonyManager.getNetworkOperator().equals("310260")) {
            switch (lacString) {
                case "01":
                    if (Integer.toHexString(ci).toUpperCase().substring(0, 2).equals("C6")) {
                        return "2 (1900 MHz)";
                    } else {
                        return "4 (2100 MHz)";
                    }
                case "02":
                    if (Integer.toHexString(ci).toUpperCase().substring(0, 2).equals("C4")) {
                        return "2 (1900 MHz)";
                    } else {
                        return "4 (2100 MHz)";
                    }
                case "03":
                    return "4 (2100 MHz)";
                case "04":
                case "05":
                case "06":
                    return "12 (700 MHz)";
                case "09":
                    return "2 (1900 MHz)";
                case "0D":
                    if (Integer.toHexString(ci).toUpperCase().substring(0, 2).equals("CA")) {
                        return "2 (1900 MHz)";
                    } else {
                        return "4 (2100 MHz)";
                    }
                case "15":
                case "16":
                case "17":
                case "18":
                    return "12 (700 MHz)";
                case "2A":
                    return "2 (1900 MHz)";
                case "67":
                    return "4 (2100 MHz)";
                default:
                    return "4?";
            }
        } else {
            return "?";
        }
    }

    /**
     * Scans LTE_BANDS in order and takes the first row whose EARFCN range holds the value; returns
     * null when no row does.
     */
    private LteBandDetails getLteBandFromEarfcn(int earfcn) {
        DorsatorLog.d(TAG, "lteBand earfcn->Band: earfcn=" + earfcn);

        int foundBand = 0;
        double foundExactFreq = 0.0;
        int fallbackFreq = 0;
        boolean isFound = false;

        // Values below 18000 are checked against the downlink columns, and values from 18000 to
        // 65535 against the uplink columns; rows from band 33 on have equal uplink and downlink
        // columns, so they are only reached there. A negative value, or one above 65535, matches
        // no row.
        int topEarfcnDownlink = 18000;

        if (earfcn < topEarfcnDownlink) {
            for (double[] band : LTE_BANDS) {
                // Each EARFCN step is 0.1 MHz, so a row covers its first EARFCN up to that plus
                // ten times the band width. Example: 1300 misses band 1 (0 to 600) and band 2 (600
                // to 1200), then lands in band 3 (1200 to 1950), giving 1805 + 100 × 0.1 = 1815.0
                // MHz. The all-zero last row and band 29's zero uplink columns span empty ranges
                // and never match.
                if (earfcn >= band[7] && earfcn < (band[7] + (band[5] - band[4]) * 10)) {
                    isFound = true;
                    foundBand = (int) band[0];
                    fallbackFreq = (int) band[1];
                    foundExactFreq = band[4] + (earfcn - band[7]) * 0.1;
                    break;
                }
            }
        } else if (earfcn >= topEarfcnDownlink && earfcn <= 65535) {
            for (double[] band : LTE_BANDS) {
                // The same rule on the uplink columns makes the exact frequency an uplink one:
                // 38000 falls in band 38 (37750 to 38250) and gives 2570 + 250 × 0.1 = 2595.0 MHz.
                if (earfcn >= band[6] && earfcn < (band[6] + (band[3] - band[2]) * 10)) {
                    isFound = true;
                    foundBand = (int) band[0];
                    fallbackFreq = (int) band[1];
                    foundExactFreq = band[2] + (earfcn - band[6]) * 0.1;
                    break;
                }
            }
        }

        // A match fills a new details object with the table's rounded frequency as frequency and
        // the computed value as exactFrequency, leaving isGuessed false.
        if (isFound) {
            DorsatorLog.d(TAG, "lteBand earfcn->Band: Found " + foundBand
                    + " (" + fallbackFreq + " MHz), exactFreq = " + foundExactFreq + " MHz");
            LteBandDetails lteBandDetails = new LteBandDetails();
            lteBandDetails.band = foundBand;
            lteBandDetails.frequency = fallbackFreq;
            lteBandDetails.exactFrequency = foundExactFreq;
            return lteBandDetails;
        } else {
            DorsatorLog.d(TAG, "lteBand earfcn->Band: NOT Found!");
            return null;
        }

    }
}
