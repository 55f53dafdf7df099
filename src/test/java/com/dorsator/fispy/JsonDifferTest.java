/*
 * Pins down how JsonDiffer grades the change between a new and a previous JSON snapshot. When
 * several paths change, the smallest kind among them is the result, and a change that is not
 * tracked, or no change at all, gives kind 4. One case also checks the change text, a JSON array
 * of key paths with their new and previous values.
 */
package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;

import app.json.JsonDiffer;
import app.model.DiffResult;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The kinds of JsonDiffer: 1 connection type, 2 signal, 3 cell info, 4 anything else. */
public class JsonDifferTest {

    /**
     * The new snapshot comes first and the previous one second, as the expected text below shows:
     * pci 12 is the newValue and 14 the previousValue.
     */
    private static int kind(String newJson, String lastJson) {
        return JsonDiffer.Companion.diff(newJson, lastJson).getKind();
    }

    @Test
    public void theSmallestKindOfTheChangedPathsWins() {
        // Both the connection type and a signal value change here, and the result is 1, the
        // smaller kind.
        assertEquals(1, kind("{\"connectionType\":\"WIFI\",\"mobileData\":[{\"mobileSignalDbm\":-80}]}",
                "{\"connectionType\":\"MOBILE\",\"mobileData\":[{\"mobileSignalDbm\":-90}]}"));
        // A signal value and a cell type change together, giving 2 rather than 3.
        assertEquals(2, kind("{\"mobileData\":[{\"mobileSignalDbm\":-80,\"cellInfoDatas\":[{\"type\":\"NR\"}]}]}",
                "{\"mobileData\":[{\"mobileSignalDbm\":-90,\"cellInfoDatas\":[{\"type\":\"LTE\"}]}]}"));
    }

    @Test
    public void wifiSignalFieldsAreSignalAndOtherWifiFieldsAreNot() {
        assertEquals(2, kind("{\"wifiData\":{\"wifiSignalDbm\":-50}}", "{\"wifiData\":{\"wifiSignalDbm\":-60}}"));
        // txSpeed counts as a signal field, while a change of wifiStandard falls under kind 4.
        assertEquals(2, kind("{\"wifiData\":{\"txSpeed\":50}}", "{\"wifiData\":{\"txSpeed\":60}}"));
        assertEquals(4, kind("{\"wifiData\":{\"wifiStandard\":\"WIFI_STANDARD_11AX\"}}",
                "{\"wifiData\":{\"wifiStandard\":\"WIFI_STANDARD_11AC\"}}"));
    }

    @Test
    public void aChangeDeepInACellInfoIsKindThree() {
        DiffResult result = JsonDiffer.Companion.diff(
                "{\"mobileData\":[{\"cellInfoDatas\":[{\"cellInfoLte\":{\"cellIdentity\":{\"pci\":12}}}]}]}",
                "{\"mobileData\":[{\"cellInfoDatas\":[{\"cellInfoLte\":{\"cellIdentity\":{\"pci\":14}}}]}]}");
        assertEquals(3, result.getKind());
        // The key is a slash-separated path from the root to the changed leaf, with array indexes
        // as path segments.
        assertEquals(JsonParser.parseString("[{\"key\":\"/mobileData/0/cellInfoDatas/0/cellInfoLte/cellIdentity/pci\","
                + "\"newValue\":12,\"previousValue\":14}]"), JsonParser.parseString(result.getText()));
    }

    @Test
    public void equalOrUntrackedChangesAreKindFour() {
        assertEquals(4, kind("{\"airplaneMode\":true}", "{\"airplaneMode\":false}"));
        // Identical input also gives kind 4.
        assertEquals(4, kind("{\"a\":1}", "{\"a\":1}"));
    }
}
