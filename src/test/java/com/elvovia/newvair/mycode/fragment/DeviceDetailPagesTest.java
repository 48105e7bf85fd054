/*
 * Checks each device type's detail page by driving the main screen through MainScreen. The tests
 * send device-list and reading lines as the server would, then move the remote's focus with keys.
 * They read the shown fragment's text views and background drawables. setUp starts a fresh screen
 * with its TCP and HTTP peers for every test, and start() has already waited for the box to ask
 * for its list, so a test can send lines at once. tearDown stops both peers. Every test sends the
 * device list before the readings for it.
 */
package com.elvovia.newvair.mycode.fragment;

import static com.elvovia.newvair.mycode.fragment.MainScreen.device;
import static com.elvovia.newvair.mycode.fragment.MainScreen.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The detail page of each device type, with the readings of the shown device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailPagesTest {
    /**
     * The application context holds the same AppPreferences the app reads, so a setting written
     * here is seen by the next line the app handles.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        // start() returns only after the box has asked for its device list, so every test begins
        // on a bound, listening main screen.
        screen = new MainScreen().start();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server and HTTP peers that the MainScreen constructor opened.
        screen.close();
    }

    /**
     * The page must have been created: getView() is null before that, and the cast throws if the
     * id is not a TextView.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Each type and its page; B7B is shown on the B7A page. */
    @Test
    public void everyTypeShowsItsPageWithTheDevicesReadingsLevelsAndColours() throws Exception {
        DeviceListFragment d = screen.devices;
        // A LinkedHashMap keeps insertion order, which becomes both the order of the list sent
        // below and the order the rows are walked with DPAD_DOWN. Several types share one page
        // fragment, so each key records the page its type must open.
        Map<String, Fragment> pages = new LinkedHashMap<>();
        for (String type : new String[] {"C5", "B5S", "B5W", "B3_L1"}) pages.put(type, d.w5Fragment);
        for (String type : new String[] {"B5C", "B3_L4", "C51C"}) pages.put(type, d.c5Fragment);
        pages.put("B5T", d.t5Fragment);
        pages.put("B5J", d.j5Fragment);
        for (String type : new String[] {"B3_L2", "B3R_L2", "B7W", "X3S_S"}) pages.put(type, d.l2Fragment);
        for (String type : new String[] {"B3_L3", "B3R_L3", "X4", "X3S"}) pages.put(type, d.l3Fragment);
        pages.put("B7H", d.h7Fragment);
        for (String type : new String[] {"B7C", "X3S_C"}) pages.put(type, d.c7Fragment);
        pages.put("B7J", d.j7Fragment);
        for (String type : new String[] {"B7A", "B7B"}) pages.put(type, d.a7Fragment);
        List<String> list = new ArrayList<>();
        List<String> data = new ArrayList<>();
        for (String type : pages.keySet()) {
            // The MAC is ten zeros plus the row index in two digits, and list.size() is read
            // before the add. The first type gets 000000000000, the third 000000000002.
            String mac = String.format("0000000000%02d", list.size());
            // Each device is named after its type and is online ("1"), so every row is distinct
            // and its page can be opened.
            list.add(device(type, mac, type, "1"));
            // Every device reads PM2.5 80, so all pages but B7H expect the same rating.
            data.add(reading(type, mac, 80));
        }
        // List.toString joins the entries as "[a, b, …]", which is the JSON array the line
        // carries.
        screen.send("D2S_TVDeviceList#" + list);
        screen.send("APP_DeviceDatas#" + data);

        // Counts rows in step with the MAC numbering above, so row n must show MAC …0n.
        int row = 0;
        for (Map.Entry<String, Fragment> type : pages.entrySet()) {
            // The first DPAD_DOWN lands on row 0, and each later one moves one row further.
            // DPAD_CENTER then opens that row's page.
            screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
            screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
            Fragment page = type.getValue();
            // The type is the assertion message, so a failure names the type whose page did not
            // show.
            assertTrue(type.getKey(), page.isVisible());
            assertEquals("设备MAC:" + String.format("0000000000%02d", row++), text(page, R.id.mac_tv));
            // PM2.5 80 is 轻度污染; the B7H page rates its formaldehyde (0.06, 符合标准) there.
            View level = page.getView().findViewById(R.id.pm25_tv) != null ? page.getView().findViewById(R.id.pm25_tv)
                    : page.getView().findViewById(R.id.pm25view);
            // The rating view is pm25_tv where the page has one, otherwise pm25view. B7H expects
            // 符合标准 for its formaldehyde; every other page expects 轻度污染 for PM2.5 80.
            assertEquals(type.getKey(), page == d.h7Fragment ? "符合标准" : "轻度污染", ((TextView) level).getText());
            // getCreatedFromResId names the drawable resource the background came from:
            // shape_pm25_you for the B7H rating, shape_pm25_qing for PM2.5 80.
            assertEquals(type.getKey(), page == d.h7Fragment ? R.drawable.shape_pm25_you : R.drawable.shape_pm25_qing,
                    shadowOf(level.getBackground()).getCreatedFromResId());
        }
    }

    /**
     * A live-reading line for a B3_L2 device, as the server pushes it between list updates. Apart
     * from PM2.5 it carries reading()'s fixed values, among them AQIPM25 80 and AQIData 105.
     */
    private static String live(String mac, int pm25) {
        return "S2D_TVJsonData#" + MainScreen.reading("B3_L2", mac, pm25);
    }

    /** Own AQIPM25 (80) or AQI (105), or another device's PM2.5; back to AQIPM25 once that device is gone. */
    @Test
    public void theOutdoorValueComesFromTheChosenSourceAndFallsBackToPm25WhenItsDeviceIsGone() throws Exception {
        // The shown device is first in the list, so its l2Fragment page is the one on screen.
        String shown = device("B3_L2", "000000000001", "客厅", "1");
        screen.send("D2S_TVDeviceList#[" + shown + "," + device("B3_L2", "000000000002", "主卧", "1") + "]");
        // Only the shown device has readings. With the default source, the outdoor text is its own
        // AQIPM25, 80.
        screen.send("APP_DeviceDatas#[" + MainScreen.reading("B3_L2", "000000000001", 30) + "]");
        assertEquals("室外PM2.5: 80", text(screen.devices.l2Fragment, R.id.out_tv));

        // Changing the preference does not redraw by itself; the next reading of the shown device
        // makes the page read the source again.
        AppPreferences.setAqiOrPm25(app, "aqi");
        screen.send(live("000000000001", 30));
        assertEquals("室外PM2.5: 105", text(screen.devices.l2Fragment, R.id.out_tv));

        // A MAC as the source picks that device's PM2.5 as the outdoor value, with its name stored
        // beside it.
        AppPreferences.setAqiOrPm25(app, "000000000002");
        AppPreferences.setSelectorOutdoorName(app, "主卧");
        // The source device's reading is sent first, so its 55 is already held when the shown
        // device's reading redraws the page.
        screen.send(live("000000000002", 55));
        screen.send(live("000000000001", 30));
        assertEquals("室外PM2.5: 55", text(screen.devices.l2Fragment, R.id.out_tv));
        // A reading of the source device alone updates the shown page, here to 66.
        screen.send(live("000000000002", 66));
        assertEquals("室外PM2.5: 66", text(screen.devices.l2Fragment, R.id.out_tv));

        // The source device leaves the list. The next reading of the shown device falls back to
        // AQIPM25 80, resets the preference to pm25 and clears the stored name.
        screen.send("D2S_TVDeviceList#[" + shown + "]");
        screen.send(live("000000000001", 30));
        assertEquals("室外PM2.5: 80", text(screen.devices.l2Fragment, R.id.out_tv));
        assertEquals("pm25", AppPreferences.getAqiOrPm25(app));
        assertEquals(null, AppPreferences.getSelectorOutdoorName(app));
    }

    /** Indoor PM2.5 "null" counts as 0, as the outdoor value does; a decimal by its whole part. */
    @Test
    public void aPm25OfNullOrADecimalIsRatedLikeTheOutdoorValue() throws Exception {
        screen.send("D2S_TVDeviceList#[" + device("B5J", "000000000001", "客厅", "1") + "]");
        // A reading with PM25 "0" serves as the template. The replace calls below match only that
        // field, since AQIPM25 and AvgPM25 hold 80 and 30.
        String data = reading("B5J", "000000000001", 0);
        screen.send("APP_DeviceDatas#[" + data.replace("\"PM25\":\"0\"", "\"PM25\":\"null\"") + "]");
        // "null" is counted as 0, which rates 优.
        assertEquals("优", text(screen.devices.j5Fragment, R.id.pm25_tv));
        // 80.5 is rated by its whole part, 80, so it gets the same 轻度污染 as the other pages.
        screen.send("S2D_TVJsonData#" + data.replace("\"PM25\":\"0\"", "\"PM25\":\"80.5\""));
        assertEquals("轻度污染", text(screen.devices.j5Fragment, R.id.pm25_tv));
    }

    /** The system rebuilds the shown page from saved state (a configuration change); its checked tab posts again. */
    @Test
    public void aPageRebuiltFromSavedStateStarts() throws Exception {
        screen.send("D2S_TVDeviceList#[" + device("B3_L2", "000000000001", "客厅", "1") + "]");
        screen.send("APP_DeviceDatas#[" + reading("B3_L2", "000000000001", 30) + "]");
        // Saves the running activity's state into a bundle, as the system does before a
        // configuration change.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(screen.activity, state);
        // Starts a second main activity from the saved bundle; the test passes if that start
        // throws nothing.
        AndroidHost.startMain(null, state);
    }
}
