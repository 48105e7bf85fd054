/*
 * Checks the 首字母先后 order of the left list in two ways. sortNames is tested on plain names. On a
 * running screen, the carousel must walk the rows in that order and keep its place when a list
 * update moves the shown device's row or removes it. Each screen test opens its own MainScreen in
 * try-with-resources, so the peers are closed even when an assertion fails.
 */
package com.elvovia.newvair.mycode.fragment;

import static com.elvovia.newvair.mycode.fragment.MainScreen.device;
import static com.elvovia.newvair.mycode.fragment.MainScreen.reading;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The left list's first-letter order. */
@RunWith(RobolectricTestRunner.class)
public class LeftDeviceFragmentTest {

    @Test
    public void firstLetterOrderPutsDigitsAndLowerCaseThenUpperCaseThenChineseByPinyinThenSymbols() {
        // Mixes digits, lower- and upper-case Latin, Chinese and a symbol, with the Chinese names
        // out of pinyin order.
        List<String> names = new ArrayList<>(List.of("主卧", "#备用", "Lobby", "客厅", "书-房", "apple", "儿童房", "2楼", "Attic"));

        // 2楼 and apple come first, then Attic and Lobby, then 儿童房 (er), 客厅 (ke), 书-房 (shu), 主卧
        // (zhu), and #备用 last.
        assertEquals(List.of("2楼", "apple", "Attic", "Lobby", "儿童房", "客厅", "书-房", "主卧", "#备用"), LeftDeviceFragment.sortNames(names));
    }

    private String shownMac(MainScreen screen) {
        // Every device here is a B5W, so the w5 page's MAC line tells which device is shown.
        return ((TextView) screen.devices.w5Fragment.getView().findViewById(R.id.mac_tv)).getText().toString();
    }

    /** Server order 主卧, 儿童房, 客厅 is shown as 儿童房, 客厅, 主卧 (er, ke, zhu). */
    @Test
    public void inFirstLetterOrderTheShownDeviceIsTheOneOfItsRowAfterAListUpdateAndTheCarouselGoesOnFromIt() throws Exception {
        // Set before start, since the app reads the order at launch.
        AppPreferences.setOrder(RuntimeEnvironment.getApplication(), "首字母先后");
        String list = device("B5W", "000000000001", "主卧", "1") + "," + device("B5W", "000000000002", "儿童房", "1") + ","
                + device("B5W", "000000000003", "客厅", "1");
        try (MainScreen screen = new MainScreen().start()) {
            screen.send("D2S_TVDeviceList#[" + list + "]");
            screen.send("APP_DeviceDatas#[" + reading("B5W", "000000000001", 10) + "," + reading("B5W", "000000000002", 20) + ","
                    + reading("B5W", "000000000003", 30) + "]");
            // The sorted rows are 儿童房 (2), 客厅 (3), 主卧 (1). Device 2 shows first, so after 30 s it
            // is 3, then 1.
            screen.later(30);
            assertEquals("设备MAC:000000000003", shownMac(screen));
            screen.later(30);
            assertEquals("设备MAC:000000000001", shownMac(screen));

            // 安装间 (an) comes first: 主卧 is kept, now on the fourth row, and the carousel then wraps.
            screen.send("D2S_TVDeviceList#[" + list + "," + device("B5W", "000000000004", "安装间", "1") + "]");
            // A new reading redraws the page. It must still show 主卧, not whatever sits on the row
            // it used to occupy.
            screen.send("S2D_TVJsonData#" + reading("B5W", "000000000004", 40));
            assertEquals("设备MAC:000000000001", shownMac(screen));
            screen.later(30);
            // From the fourth row the carousel wraps to the first, now 安装间 (4).
            assertEquals("设备MAC:000000000004", shownMac(screen));
        }
    }

    @Test
    public void whenTheShownDeviceLeavesTheListTheCarouselGoesOnFromTheFirstRow() throws Exception {
        String two = device("B5W", "000000000001", "A", "1") + "," + device("B5W", "000000000002", "B", "1");
        String data = "APP_DeviceDatas#[" + reading("B5W", "000000000001", 10) + "," + reading("B5W", "000000000002", 20);
        try (MainScreen screen = new MainScreen().start()) {
            // Default order keeps A, B, C, so two 30 s steps show C.
            screen.send("D2S_TVDeviceList#[" + two + "," + device("B5W", "000000000003", "C", "1") + "]");
            screen.send(data + "," + reading("B5W", "000000000003", 30) + "]");
            screen.later(30);
            screen.later(30);
            assertEquals("设备MAC:000000000003", shownMac(screen));

            // Without C, the shown device falls back to the first row, A, so the next step shows
            // B.
            screen.send("D2S_TVDeviceList#[" + two + "]");
            screen.send(data + "]");
            screen.later(30);
            assertEquals("设备MAC:000000000002", shownMac(screen));
        }
    }
}
