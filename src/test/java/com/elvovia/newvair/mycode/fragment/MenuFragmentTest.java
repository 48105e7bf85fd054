/*
 * Drives the menu tab of the main screen under Robolectric, against a local HTTP server and a
 * ServerPeer socket peer. Each test clicks one cell of the settings grid and checks the dialog
 * texts, the stored AppPreferences, the left device list and the lines the box sent. Setup clears
 * DeviceDataStore's Response and the first-run flag, then waits until the box has sent its first
 * line. The helpers chain in a fixed way: open selects the tab and a grid cell, serverSends pushes
 * a device list and waits for a new adapter, and sent counts outgoing lines so a test can spot a
 * fresh request.
 */
package com.elvovia.newvair.mycode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

/** The settings grid of the menu tab, each item as the box runs it against its server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MenuFragmentTest {
    /**
     * Device MACs placed in the JSON the peer sends; later tests compare AppPreferences against
     * them to see which device is selected or used as the outdoor source.
     */
    private static final String A = "AA0000000001", B = "BB0000000002", C = "CC0000000003";
    /**
     * AppPreferences reads and writes go through this application context, so the assertions see
     * exactly what the app stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer http;
    /**
     * The peer's received list keeps every line the box has sent since setup, across the whole
     * test.
     */
    private ServerPeer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Gives the singleton store a new Response, so data parsed during an earlier test cannot
        // show up in this one.
        DeviceDataStore.getInstance().response = new Response();
        http = AndroidHost.serverUp();
        server = new ServerPeer();
        // With the first-run flag off, the activity opens on the main screen that holds the menu
        // tab, not on the QR binding page.
        AppPreferences.setFirstIn(app, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the server does, it speaks only after the box has.
        AndroidHost.await(() -> !server.received.isEmpty(), 20000);
    }

    @After
    public void stop() throws Exception {
        // stop(0) returns without waiting for exchanges that are still open.
        server.close();
        http.stop(0);
    }

    private MenuFragment menu() {
        // The menu sits among the fragments of mainFragment's manager; if none is attached the
        // test fails here rather than with a null later.
        for (Fragment fragment : activity.mainFragment.getFragmentManager().getFragments()) {
            if (fragment instanceof MenuFragment) {
                return (MenuFragment) fragment;
            }
        }
        throw new AssertionError("no menu");
    }

    /** Chooses the menu tab and clicks that item of the settings grid; returns its dialog. */
    private Dialog open(int item) {
        // The tab is clicked on every call, so a second open after a dismiss still finds the grid.
        activity.findViewById(R.id.main_menu).performClick();
        idle();
        GridView grid = activity.findViewById(R.id.grid);
        // The position is passed as both position and id. In the tests, 0 is ads, 1 carousel, 2
        // share, 3 title, 4 notice, 5 outdoor source and 6 version update.
        grid.performItemClick(grid.getChildAt(item), item, item);
        idle();
        // This is the most recent dialog Robolectric has recorded, which is the new one when the
        // click opened a dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper and does not advance the clock.
        // Delayed tasks wait, which is why the carousel test uses idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Produces one online B5W entry; for example, device("客厅", A) carries
     * "DeviceMac":"AA0000000001" and "QR":"qAA0000000001".
     */
    private static String device(String name, String mac) {
        return "{\"DeviceType\":\"B5W\",\"DeviceName\":\"" + name + "\",\"DeviceMac\":\"" + mac
                + "\",\"IsOnLine\":\"1\",\"QR\":\"q" + mac + "\"}";
    }

    private ListView leftList() {
        return activity.findViewById(R.id.lv_devicelist);
    }

    private List<String> listed() {
        // Names are read from the adapter rather than from child views, so rows outside the
        // visible area count too.
        String[] names = new String[leftList().getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Device) leftList().getAdapter().getItem(i)).getDeviceName();
        }
        return Arrays.asList(names);
    }

    /** The server sends its device list; waits until the left list has shown that many. */
    private void serverSends(int listed, String... devices) throws Exception {
        // The wait needs a different adapter object; checking the count alone would pass at once
        // if the old list already had that many rows.
        Object before = leftList().getAdapter();
        server.send("D2S_TVDeviceList#[" + String.join(",", devices) + "]");
        // listed can be lower than the number of entries sent, because the box drops unchecked
        // devices (three sent, two expected in onlyTheCheckedDevicesAreListed).
        AndroidHost.await(() -> leftList().getAdapter() != before && leftList().getAdapter().getCount() == listed, 10000);
    }

    private long sent(String prefix) {
        // Earlier requests of the same kind stay in received, so callers compare a count taken
        // before a click with one taken after it.
        return server.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void adSettingsAreKeptForTheAdCarousel() {
        Dialog dialog = open(0);
        dialog.findViewById(R.id.linearlayout_vidad).performClick();
        dialog.findViewById(R.id.picad_ll).performClick();
        dialog.findViewById(R.id.rb_vidad1).performClick();
        // Dismissing and reopening makes the assertions read what the dialog restores when it is
        // built again.
        dialog.dismiss();
        Dialog again = open(0);

        assertEquals("开", text(again, R.id.textview_vidad));
        assertEquals("开", text(again, R.id.picad_tv));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_vidad1)).isChecked());
        // Choosing rb_vidad1 stores a countdown of 30000.
        assertEquals(30000, AppPreferences.getCountdown(app));
        assertTrue(AppPreferences.isVideoPlay(app));
    }

    @Test
    public void adsStayOnUntilBothKindsAreOff() {
        Dialog dialog = open(0);
        dialog.findViewById(R.id.linearlayout_vidad).performClick();
        dialog.findViewById(R.id.picad_ll).performClick();
        dialog.findViewById(R.id.linearlayout_vidad).performClick();
        // Video is off here but pictures are still on, so the flag stays true; it turns false only
        // once both are off.
        assertTrue(AppPreferences.isVideoPlay(app));

        dialog.findViewById(R.id.picad_ll).performClick();
        assertFalse(AppPreferences.isVideoPlay(app));
    }

    @Test
    public void theCarouselSwitchStopsAndStartsTheDeviceCycle() throws Exception {
        serverSends(2, device("客厅", A), device("卧室", B));
        // As soon as the list arrives, the first device becomes the last clicked one.
        assertEquals(A, AppPreferences.getLastClickedDevice(app));
        Dialog dialog = open(1);

        dialog.findViewById(R.id.carousel_openorclose).performClick();
        // Waiting 31 seconds gives a timed switch time to fire. With the carousel off, the
        // selection must stay on A; after the second click the same wait moves it to B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("关", text(dialog, R.id.open_close));
        assertEquals(A, AppPreferences.getLastClickedDevice(app));

        dialog.findViewById(R.id.carousel_openorclose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(B, AppPreferences.getLastClickedDevice(app));
    }

    @Test
    public void theOrderSwitchAsksForTheListAgainAndSortsItByFirstLetter() throws Exception {
        serverSends(2, device("卧室", A), device("客厅", B));
        // Baseline count, because the box already asked for the list once during setup.
        long asked = sent("TV_APP,3,D2S_TVDeviceList");
        Dialog dialog = open(1);
        dialog.findViewById(R.id.carousel_order).performClick();
        // The order switch makes the box ask for the list again; the reply is sent only after that
        // new request has been seen.
        AndroidHost.await(() -> sent("TV_APP,3,D2S_TVDeviceList") > asked, 10000);
        // The entries come in the same order as before, yet 客厅 (kè) must now come before 卧室 (wò).
        serverSends(2, device("卧室", A), device("客厅", B));

        assertEquals("首字母先后", text(dialog, R.id.order));
        assertEquals(Arrays.asList("客厅", "卧室"), listed());
    }

    @Test
    public void onlyTheCheckedDevicesAreListed() throws Exception {
        serverSends(3, device("客厅", A), device("卧室", B), device("书房", C));
        Dialog dialog = open(1);
        ListView checklist = dialog.findViewById(R.id.devices_to_select_view);
        // Row 1 is 卧室; clicking it unchecks that device before the choice is confirmed.
        checklist.getChildAt(1).performClick();
        dialog.findViewById(R.id.select_button).performClick();
        idle();
        assertEquals(Arrays.asList("客厅", "书房"), listed());
        assertFalse(dialog.isShowing());

        // Three entries arrive but only two are expected, which shows the checked selection is
        // kept for later lists.
        serverSends(2, device("客厅", A), device("卧室", B), device("书房", C));
        assertEquals(Arrays.asList("客厅", "书房"), listed());
    }

    @Test
    public void shareAndNoticeSwitchesShowAndHideTheirPanels() {
        Dialog share = open(2);
        share.findViewById(R.id.linearlayout_share).performClick();
        // Turning share off hides the whole left panel.
        assertEquals(View.GONE, activity.findViewById(R.id.leftfragment_ll).getVisibility());
        assertEquals("关", AppPreferences.getShare(app));
        share.dismiss();

        Dialog news = open(4);
        // The notice panel starts hidden: the first click shows ll_bottom, and the second hides it
        // and stores "关".
        news.findViewById(R.id.linearlayout_news).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
        news.findViewById(R.id.linearlayout_news).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("关", AppPreferences.getNews(app));
    }

    @Test
    public void anEditedTitleIsShownInTheHeader() {
        Dialog dialog = open(3);
        ((EditText) dialog.findViewById(R.id.EditDialogE1)).setText("大厅");
        // EditDialogT2 confirms the edit.
        dialog.findViewById(R.id.EditDialogT2).performClick();

        assertEquals("大厅", ((TextView) activity.findViewById(R.id.textview_guanggao)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTitleShorterThanTwoCharactersOnlyShowsTheHint() {
        // The header text is captured before the edit so the test can show it is unchanged.
        CharSequence header = ((TextView) activity.findViewById(R.id.textview_guanggao)).getText();
        Dialog dialog = open(3);
        ((EditText) dialog.findViewById(R.id.EditDialogE1)).setText("大");
        dialog.findViewById(R.id.EditDialogT2).performClick();

        // One character is rejected: the dialog stays open, shows its toast view and leaves the
        // header as it was.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.toast).getVisibility());
        assertTrue(dialog.isShowing());
        assertEquals(header, ((TextView) activity.findViewById(R.id.textview_guanggao)).getText());
    }

    @Test
    public void theOutdoorSourceIsShownOnTheDevicePage() throws Exception {
        serverSends(2, device("客厅", A), device("室外", B));
        // B's reading arrives first. A's PM2.5 of 20 then sets the outdoor label to 优, which
        // matches the bands in AirQualityUtilsTest.
        server.send("S2D_TVJsonData#{\"DeviceType\":\"B5W\",\"DeviceMac\":\"" + B + "\",\"PM25\":\"200\"}");
        server.send("S2D_TVJsonData#{\"DeviceType\":\"B5W\",\"DeviceMac\":\"" + A + "\",\"PM25\":\"20\",\"AQIPM25\":\"30\",\"AQIData\":\"100\"}");
        TextView outdoor = activity.findViewById(R.id.outdoor_tv);
        AndroidHost.await(() -> "优".contentEquals(outdoor.getText()), 10000);
        // Selects A in the left list before the outdoor source dialog is opened.
        leftList().performItemClick(leftList().getChildAt(0), 0, 0);

        Dialog dialog = open(5);
        dialog.findViewById(R.id.radio_aqi).performClick();
        // In AQI mode the label follows AQIData 100, which falls in the 轻度污染 band (76 to 115).
        assertEquals("轻度污染", outdoor.getText().toString());

        ExpandableListView devices = dialog.findViewById(R.id.device_select);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // Clicking position 0 expands the first group. The 100 ms idle lets the rows settle, so
        // flat position 2 becomes the child row that stores B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        devices.performItemClick(devices.getChildAt(2), 2, 2);
        assertEquals(B, AppPreferences.getAqiOrPm25(app));
        // B's reading is sent again after the switch. Its PM2.5 of 200 falls in 151 to 250, which
        // gives 重度污染.
        server.send("S2D_TVJsonData#{\"DeviceType\":\"B5W\",\"DeviceMac\":\"" + B + "\",\"PM25\":\"200\"}");
        AndroidHost.await(() -> "重度污染".contentEquals(outdoor.getText()), 10000);
    }

    private static String md5(byte[] bytes) throws Exception {
        // Returns the digest as upper-case hex, the form MD5Str carries in the offer below.
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    /**
     * Opening the update item makes the box ask for a version. The reply points at the test's HTTP
     * server, and the helper returns only once the title shows the running version 1.0.
     */
    private void serverOffers(String verNo, String md5) throws Exception {
        long asked = sent("TV_APP,3,APP_VersionUpdate");
        open(6);
        AndroidHost.await(() -> sent("TV_APP,3,APP_VersionUpdate") > asked, 10000);
        server.send("APP_VersionUpdate#{\"VerNo\":\"" + verNo + "\",\"PathUrl\":\"http://" + AppInfo.host + ":" + AndroidHost.HTTP_PORT
                + "/apk/newvair.apk\",\"MD5Str\":\"" + md5 + "\",\"VerContent\":\"新增设备小时曲线\",\"CreateTime\":\"2024-05-06\"}");
        AndroidHost.await(() -> menu().updateTitle.getText().toString().contains("当前版本V1.0"), 10000);
    }

    @Test
    public void aNewVersionIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = new byte[40 * 1024];
        // 40 * 1024 identical bytes; the final progress value of 40 is asserted for this file.
        Arrays.fill(apk, (byte) 7);
        // The APK is served from the context that the offered PathUrl points at.
        http.createContext("/apk/", exchange -> AndroidHost.reply(exchange, 200, apk));
        serverOffers("1.1", md5(apk));
        MenuFragment menu = menu();
        assertTrue(menu.updateTitle.getText().toString().contains("最新版本V1.1"));
        assertEquals(View.VISIBLE, menu.downloadButton.getVisibility());

        menu.downloadButton.performClick();
        AndroidHost.await(() -> "更新完成,点击安装".contentEquals(menu.downloadButton.getText()), 10000);
        // Reaching 更新完成 means the download finished and the file was checked against the offered
        // MD5.
        assertEquals(40, menu.updateProgress.getProgress());
        try {
            menu.downloadButton.performClick();
        } catch (SecurityException exit) {
            // the app's System.exit after the install intent
        }

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // ExitTrap.status holds the code the app passed to System.exit; it stays null when the app
        // never exited.
        assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
    }

    @Test
    public void aVersionNoNewerIsReportedAsTheNewest() throws Exception {
        // Version 1.0 is not newer than the running 1.0, so no download is offered and the MD5 is
        // never checked.
        serverOffers("1.0", "00");

        assertTrue(menu().updateTitle.getText().toString().contains("当前已是最新版本"));
        assertEquals(View.GONE, menu().downloadButton.getVisibility());
    }

    @Test
    public void logoutClearsTheStoredDataAndRestartsToTheQrPage() throws Exception {
        // Share is stored as off first, so finding "开" afterwards shows that logout reset the
        // stored data.
        AppPreferences.setShare(app, "关");
        activity.findViewById(R.id.main_menu).performClick();
        idle();
        activity.findViewById(R.id.close).performClick();
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        } catch (SecurityException exit) {
            // the app's System.exit after the restart intent
        }
        assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
        assertEquals("开", AppPreferences.getShare(app));

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starting a MainActivity from the captured restart intent must land on the QR page,
        // because the first-run state was reset.
        MainActivity restarted = AndroidHost.startMain(restart, null).get();
        idle();
        Fragment page = restarted.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(page instanceof QrCodeFragment && page.isVisible());
    }

    @Test
    public void theRegionDatabaseLoadsOnTheMenusStartAndIsClosed() throws Exception {
        // districts is a private static field read by reflection. It is filled after the menu
        // starts, hence the await.
        Field field = MenuFragment.class.getDeclaredField("districts");
        field.setAccessible(true);
        List<?> districts = (List<?>) field.get(null);
        AndroidHost.await(() -> districts.size() == 4, 10000);

        // The third entry's first element is a list of two items.
        assertEquals(2, ((List<?>) ((List<?>) districts.get(2)).get(0)).size());
        // ShadowCloseGuard keeps an error for each resource that was left unclosed. None of their
        // stacks may pass through loadRegionData.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertFalse(frame.getMethodName().equals("loadRegionData"));
            }
        }
    }
}
