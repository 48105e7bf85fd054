/*
 * Checks the left device list against the lines the server sends. It covers the rows and their
 * order, and which list shows after a MAC login or with a stored selection. It also covers
 * choosing a device with the remote, the 30-second carousel with it on and off, and a destroyed
 * list that must stop listening. setUp only builds the MainScreen, so a test can write
 * AppPreferences before calling start(), while the app still reads them at launch. Most tests
 * share three fixed devices of different page types, the second of them offline.
 */
package com.elvovia.newvair.mycode.fragment;

import static com.elvovia.newvair.mycode.fragment.MainScreen.device;
import static com.elvovia.newvair.mycode.fragment.MainScreen.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.DeviceDataNotifier;
import com.elvovia.newvair.sdk.display.QrCodeUtil;
import com.elvovia.newvair.sdk.display.ScreenMetrics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device list on the left and choosing a device in it, against the server's lines. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    /**
     * Three devices whose pages differ (w5, a7, h7); the second is offline, so the rows read 在线,
     * 离线, 在线.
     */
    private static final String LIST = "[" + device("B5W", "000000000001", "客厅", "1") + ","
            + device("B7A", "000000000002", "Office", "0") + "," + device("B7H", "000000000003", "Hall", "1") + "]";
    /**
     * Readings for the same three MACs, so each page has values when it is shown.
     */
    private static final String DATA = "[" + reading("B5W", "000000000001", 35) + "," + reading("B7A", "000000000002", 80)
            + "," + reading("B7H", "000000000003", 20) + "]";
    private final Context app = RuntimeEnvironment.getApplication();
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        // Not started here, so a test can set preferences before the app reads them.
        screen = new MainScreen();
    }

    @After
    public void tearDown() throws Exception {
        screen.close();
    }

    /** Each row's name, MAC and online text, top to bottom. */
    private List<String> rows() {
        // Reads only the rows the ListView has laid out as children, so all rows must fit on
        // screen.
        ListView list = screen.activity.findViewById(R.id.lv_devicelist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_title)).getText() + " " + ((TextView) row.findViewById(R.id.txt_mac)).getText()
                    + " " + ((TextView) row.findViewById(R.id.txt_isonline)).getText());
        }
        return rows;
    }

    private boolean qrShows(String mac) {
        ImageView qr = screen.activity.findViewById(R.id.imageview_ervmark_device);
        // Builds the QR at the size the app uses from the device's QR field with "#0" appended. An
        // exact pixel match therefore shows which device's code is drawn.
        Bitmap expected = QrCodeUtil.createQrCode(screen.activity, (int) new ScreenMetrics(screen.activity).getLargeSize(),
                "http://qr.invalid/" + mac + "#0");
        // A hidden image fails before any pixels are compared. The cast assumes the image holds a
        // BitmapDrawable.
        return qr.isShown() && ((BitmapDrawable) qr.getDrawable()).getBitmap().sameAs(expected);
    }

    @Test
    public void theListShowsTheServersDevicesInItsOrderAndTheQrOfTheShownOne() throws Exception {
        screen.start().send("D2S_TVDeviceList#" + LIST);

        // Rows keep the server's order and show the names and online flags as sent.
        assertEquals(List.of("客厅 000000000001 在线", "Office 000000000002 离线", "Hall 000000000003 在线"), rows());
        assertTrue(qrShows("000000000001"));
    }

    @Test
    public void aMacLoginListsItsOwnDevicesAndNotTheBoundOnes() throws Exception {
        // Set before start, since the app reads it at launch.
        AppPreferences.setLoginByMac(app, true);
        screen.start().send("D2S_TVDeviceList#" + LIST);
        // APP_TVDeviceList carries the manual list. Under a MAC login it is the list shown, in
        // place of the bound list sent first.
        screen.send("APP_TVDeviceList#[" + device("B5T", "000000000009", "主卧", "1") + "]");

        assertEquals(List.of("主卧 000000000009 在线"), rows());
    }

    @Test
    public void aStoredSelectionListsOnlyTheCheckedDevices() throws Exception {
        // The selection is stored as a bracketed, comma-and-space separated MAC list. 000000000002
        // is left out, so its row must not appear.
        AppPreferences.setCheckedListMy(app, "[000000000001, 000000000003]");
        screen.start().send("D2S_TVDeviceList#" + LIST);

        assertEquals(List.of("客厅 000000000001 在线", "Hall 000000000003 在线"), rows());
    }

    @Test
    public void theRemotesKeysChooseADeviceWhosePageAndWeatherShowAndAListUpdateKeepsIt() throws Exception {
        screen.start().send("D2S_TVDeviceList#" + LIST);
        screen.send("APP_DeviceDatas#" + DATA);
        // The first DPAD_DOWN lands on row 0 and the second on row 1, the B7A device. DPAD_CENTER
        // then opens its page.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(screen.devices.a7Fragment.isVisible());
        assertEquals("设备MAC:000000000002", ((TextView) screen.devices.a7Fragment.getView().findViewById(R.id.mac_tv)).getText());
        assertTrue(qrShows("000000000002"));
        // Choosing a device asks the server for its weather, with the MAC as the last argument.
        assertTrue(screen.asked("APP_Weather", "000000000002"));
        screen.send("APP_Weather#{\"CityName\":\"北京\",\"ProvinceName\":\"北京\",\"DisName\":\"朝阳\",\"DeviceMac\":\"000000000002\","
                + "\"Info\":\"晴\",\"Temperature\":\"5℃\",\"WindDirect\":\"北风\",\"WindPower\":\"3级\"}");
        // City, district, conditions, temperature, wind direction and wind power are joined by two
        // spaces; ProvinceName does not appear.
        assertEquals("北京  朝阳  晴  5℃  北风  3级", ((TextView) screen.activity.findViewById(R.id.TextViewNotice)).getText().toString());

        // Receiving the same list again must not reset the choice to the first row.
        screen.send("D2S_TVDeviceList#" + LIST);
        assertTrue(screen.devices.a7Fragment.isVisible());
        assertTrue(qrShows("000000000002"));
    }

    @Test
    public void theCarouselShowsTheNextDeviceEvery30SecondsAndWrapsToTheFirst() throws Exception {
        screen.start().send("D2S_TVDeviceList#" + LIST);
        screen.send("APP_DeviceDatas#" + DATA);
        // The first row's page shows without any key press.
        assertTrue(screen.devices.w5Fragment.isVisible());

        // Each 30 s step shows the next row: rows two and three, then a wrap back to the first.
        screen.later(30);
        assertTrue(screen.devices.a7Fragment.isVisible());
        screen.later(30);
        assertTrue(screen.devices.h7Fragment.isVisible());
        screen.later(30);
        assertTrue(screen.devices.w5Fragment.isVisible());
    }

    @Test
    public void withTheCarouselOffTheShownDeviceStaysAndIsCheckedForEvery30Seconds() throws Exception {
        // "关" turns the carousel off; it is set before start so the app reads it at launch.
        AppPreferences.setStext(app, "关");
        screen.start().send("D2S_TVDeviceList#" + LIST);
        screen.send("APP_DeviceDatas#" + DATA);

        for (int i = 0; i < 2; i++) {
            // Cleared each round, so asked() sees only the lines of this period.
            screen.server.received.clear();
            screen.later(30);
            // Every 30 s the box asks whether the shown device still exists, and asks about no
            // other device.
            assertTrue(screen.asked("APP_DeviceExist", "000000000001"));
            assertFalse(screen.asked("APP_DeviceExist", "000000000002"));
            assertTrue(screen.devices.w5Fragment.isVisible());
        }
    }

    @Test
    public void aListThatIsGoneNoLongerHearsTheStore() throws Exception {
        // Destroys the activity, then delivers a list update the way a D2S_TVDeviceList line does.
        // The test passes if nothing throws.
        screen.start().controller.pause().stop().destroy();
        // What a D2S_TVDeviceList line calls; the list that is gone would read the settings
        // through its null activity.
        new DeviceDataNotifier().updateDeviceList(LIST);
    }
}
