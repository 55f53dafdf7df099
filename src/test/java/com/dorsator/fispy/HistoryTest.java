/*
 * Checks that updates are written to an ObjectBox box of HistoryEntry and that the method
 * channel's history calls list, page, count, filter and clear them. Each test starts the main
 * activity first and then takes the box from the app's store manager. Some tests feed signal and
 * Wi-Fi changes through Device and let time pass with runFor, while others write entries directly
 * with store. The history replies are JSON array strings parsed with Gson, and each entry carries
 * a level, an origin, a timestamp and a data string.
 */
package com.dorsator.fispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorsator.signalspy.models.HistoryEntry;
import com.dorsator.signalspy.services.ForegroundService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.objectbox.Box;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ObjectBoxManager;

/** Every sampled update is stored in ObjectBox and read back through the channel. */
public class HistoryTest extends AppTest {
    private Box<HistoryEntry> box;

    @Before
    public void start() {
        // Runs before every test, so each test begins with a started activity and a box taken from
        // the app's store.
        startMainActivity();
        box = ObjectBoxManager.INSTANCE.getBoxStore().boxFor(HistoryEntry.class);
    }

    /**
     * The history calls reply with a JSON array string; a reply of any other type makes the cast
     * fail.
     */
    private static JsonArray entries(ChannelReply reply) {
        return JsonParser.parseString((String) reply.value()).getAsJsonArray();
    }

    private static int level(JsonArray entries, int index) {
        return entries.get(index).getAsJsonObject().get("level").getAsInt();
    }

    /**
     * The data string ends with the time, so a test can tell entries apart by its suffix, as the
     * getHistory test does.
     */
    private void store(int level, String time) {
        box.put(new HistoryEntry(0, level, true, "kotlin", Timestamp.valueOf(time), "entry " + level + " " + time));
    }

    /**
     * Three updates give three entries: the first is stored whole with level 0, the signal change
     * as a difference list with level 2, and the switch to Wi-Fi as a whole snapshot with level 1.
     */
    @Test
    public void everySampledUpdateIsStoredAsFullJsonOrDifference() {
        Device device = Device.allPermissions();
        listen();
        device.reportSignal(-90);
        runFor(5);
        device.reportSignal(-80);
        runFor(5);
        device.reportWifiNetwork();
        runFor(5);

        JsonArray all = entries(call("getAllHistory", null));
        assertEquals(3, all.size());
        JsonObject first = all.get(0).getAsJsonObject();
        assertEquals(0, first.get("level").getAsInt());
        assertEquals("kotlin", first.get("origin").getAsString());
        assertTrue(first.has("lastUpdated"));
        assertEquals("MOBILE", JsonParser.parseString(first.get("dataString").getAsString())
                .getAsJsonObject().get("connectionType").getAsString());
        JsonObject signal = all.get(1).getAsJsonObject();
        assertEquals(2, signal.get("level").getAsInt());
        JsonObject change = null;
        // Scans the difference list for the first SIM's mobileSignalDbm entry, which holds the new
        // value -80 and the previous value -90.
        for (com.google.gson.JsonElement element : JsonParser.parseString(signal.get("dataString").getAsString())
                .getAsJsonArray()) {
            if (element.getAsJsonObject().get("key").getAsString().equals("/mobileData/0/mobileSignalDbm")) {
                change = element.getAsJsonObject();
            }
        }
        assertEquals(-80, change.get("newValue").getAsInt());
        assertEquals(-90, change.get("previousValue").getAsInt());
        JsonObject typeChange = all.get(2).getAsJsonObject();
        assertEquals(1, typeChange.get("level").getAsInt());
        assertEquals("WIFI", JsonParser.parseString(typeChange.get("dataString").getAsString())
                .getAsJsonObject().get("connectionType").getAsString());

        // clearHistory replies with the number of removed entries, 3 here, and empties the box;
        // the first update after a clear is again stored as a whole entry with level 0.
        assertEquals(3L, ((Number) call("clearHistory", null).value()).longValue());
        assertEquals(0, box.count());
        device.reportSignal(-70);
        runFor(5);
        assertEquals(Arrays.asList(0), Arrays.asList(box.getAll().get(0).getLevel()));
    }

    /**
     * The stream listener and the foreground service both see the same two signal reports, yet
     * each update is stored once: two events and two box entries with levels 0 and 2.
     */
    @Test
    public void theStreamAndTheNotificationShareOneRecorder() {
        Device device = Device.allPermissions();
        ChannelReply events = listen();
        Robolectric.buildService(ForegroundService.class, new Intent(device.app, ForegroundService.class))
                .create().startCommand(0, 1);
        runFor(0);
        device.reportSignal(-90);
        runFor(5);
        device.reportSignal(-80);
        runFor(5);

        assertEquals(2, events.values.size());
        assertEquals(Arrays.asList(0, 2), Arrays.asList(box.getAll().get(0).getLevel(), box.getAll().get(1).getLevel()));
        assertEquals(2, box.count());
    }

    @Test
    public void theFullAndDiffCallsReadTheirLevelsNewestFirst() {
        // Six entries: the full calls return only the level-0 and level-1 entries, the diff calls
        // the levels 2, 3 and 4, and each call lists its entries newest first.
        store(0, "2024-05-01 10:00:00");
        store(2, "2024-05-01 10:05:00");
        store(1, "2024-05-01 10:10:00");
        store(3, "2024-05-01 10:15:00");
        store(4, "2024-05-01 10:20:00");
        store(2, "2024-05-02 09:00:00");

        JsonArray full = entries(call("getFullHistoryEntries", "{\"pageKey\": 0, \"pageSize\": 10}"));
        assertEquals(2, full.size());
        assertEquals(1, level(full, 0));
        assertEquals(0, level(full, 1));
        // pageKey 1 with pageSize 1 skips one entry and leaves the older level-0 entry.
        JsonArray secondPage = entries(call("getFullHistoryEntries", "{\"pageKey\": 1, \"pageSize\": 1}"));
        assertEquals(1, secondPage.size());
        assertEquals(0, level(secondPage, 0));
        // The count calls reply with strings, while clearHistory replies with a number.
        assertEquals("2", call("getFullHistoryCount", null).value());

        // The range covers the first day only, so the later day's level-2 entry is left out of
        // these entries but is still counted by getDiffHistoryCount, which gives 4.
        JsonArray diff = entries(call("getDiffHistoryEntries",
                "{\"fromDate\": \"2024-05-01 10:00:00.000\", \"toDate\": \"2024-05-01 23:59:59.999\"}"));
        assertEquals(3, diff.size());
        assertEquals(4, level(diff, 0));
        assertEquals(3, level(diff, 1));
        assertEquals(2, level(diff, 2));
        assertEquals("4", call("getDiffHistoryCount", null).value());
        assertEquals("6", call("getAllHistoryCount", null).value());
    }

    @Test
    public void getHistoryGivesTheNewestTwentyAndGetAllHistoryEverything() {
        // Twenty-five entries one minute apart, minutes 10 to 34, with levels cycling 0 to 4;
        // getHistory returns the newest 20, led by the minute-34 entry, and getAllHistory returns
        // all 25.
        for (int minute = 10; minute < 35; minute++) {
            store(minute % 5, "2024-05-01 10:" + minute + ":00");
        }
        JsonArray latest = entries(call("getHistory", null));
        assertEquals(20, latest.size());
        assertTrue(latest.get(0).getAsJsonObject().get("dataString").getAsString().endsWith("10:34:00"));
        assertEquals(25, entries(call("getAllHistory", null)).size());
    }

    @Test
    public void withoutTheStoreEveryHistoryCallRepliesNoobjectbox() {
        // Closing the store and nulling the manager's static field leave getBoxStore returning
        // null, and every history call, with or without arguments, must then reply with the error
        // code noobjectbox.
        box.getStore().close();
        ReflectionHelpers.setStaticField(ObjectBoxManager.class, "boxStore", null);
        for (String method : new String[] {"getAllHistoryCount", "getDiffHistoryCount", "getFullHistoryCount",
                "clearHistory", "getHistory", "getAllHistory"}) {
            ChannelReply reply = call(method, null);
            assertEquals(method, "noobjectbox", reply.errorCode);
        }
        assertEquals("noobjectbox", call("getFullHistoryEntries", "{\"pageKey\": 0, \"pageSize\": 5}").errorCode);
        assertEquals("noobjectbox", call("getDiffHistoryEntries",
                "{\"fromDate\": \"2024-05-01 10:00:00\", \"toDate\": \"2024-05-02 10:00:00\"}").errorCode);
        assertNull(ObjectBoxManager.INSTANCE.getBoxStore());
    }
}
