/*
 * Checks the manual MAC login against a ServerPeer that reads the box's lines and sends answers,
 * with the HTTP peer running as MainScreen's does. Unlike MainScreen, this test builds
 * MainActivity itself without clearing the first-in preference and waits only for the connection
 * line, so the page with the manual button is on screen. The tests count the lines the box sent by
 * prefix. That count shows an empty MAC sends no check and a login asks for the manual list.
 */
package com.elvovia.newvair.mycode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.module.Device;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The manual MAC login: from the QR page to the MAC entry page, the server's answers to a check
 * and a delete, an empty MAC refused, and the login that lists the manual devices.
 */
@RunWith(RobolectricTestRunner.class)
public class MacInputFragmentTest {
    private static final String MAC = "112233445566";
    /**
     * A manual list with the single device the login must show.
     */
    private static final String MANUAL_LIST = "APP_TVDeviceList#[{\"DeviceType\":\"B5W\",\"DeviceName\":\"客厅\",\"DeviceMac\":\"" + MAC + "\",\"QR\":\"q1\"}]";
    private HttpServer http;
    private ServerPeer server;

    @Before
    public void serve() throws Exception {
        http = AndroidHost.serverUp();
        server = new ServerPeer();
    }

    @After
    public void close() throws Exception {
        server.close();
        http.stop(0);
    }

    private MainActivity start() throws Exception {
        // setup() runs create, start and resume; the preferences stay as each test left them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 20 s for the box's TCP connection line.
        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 20000);
        return activity;
    }

    private long sent(String prefix) {
        // Counts every line sent so far with that prefix, repeats included.
        return server.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    private static ListView deviceList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.lv_devicelist);
    }

    @Test
    public void theMacPageChecksDeletesRefusesAnEmptyMacAndLogsInToTheManualDevices() throws Exception {
        MainActivity activity = start();
        // Opens the MAC entry page; the wait below lets it show.
        activity.findViewById(R.id.btn_shoudong).performClick();
        AndroidHost.run(200);
        EditText mac = (EditText) activity.findViewById(R.id.et_mac);
        TextView result = (TextView) activity.findViewById(R.id.tv_mac_result);
        assertTrue(mac.isShown());

        mac.setText(MAC);
        activity.findViewById(R.id.btn_mac_check).performClick();
        AndroidHost.await(() -> server.got("TV_APP,3,APP_CheckMAC,"), 5000);
        // The answer is the command name and its result text, separated by a comma, and the result
        // view shows that text.
        server.send("APP_CheckMAC,添加成功");
        AndroidHost.await(() -> result.getText().toString().contains("添加成功"), 5000);

        activity.findViewById(R.id.btn_mac_delete).performClick();
        AndroidHost.await(() -> server.got("TV_APP,3,APP_DelMacFromList,"), 5000);
        server.send("APP_DelMacFromList,删除成功");
        AndroidHost.await(() -> result.getText().toString().contains("删除成功"), 5000);
        // The delete line carries one field without commas and then the MAC as its last argument.
        assertTrue(server.received.stream().anyMatch(line -> line.matches("TV_APP,3,APP_DelMacFromList,[^,]*," + MAC)));

        mac.setText("");
        activity.findViewById(R.id.btn_mac_check).performClick();
        AndroidHost.run(500);
        // An empty MAC only shows a toast: the check count stays at 1, from the first check.
        assertEquals("请输入设备MAC地址", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("TV_APP,3,APP_CheckMAC,"));

        mac.setText(MAC);
        // Counted before the click, so the await sees a new list request, not an earlier one.
        long asked = sent("TV_APP,3,APP_TVDeviceList,");
        activity.findViewById(R.id.btn_mac_login).performClick();
        AndroidHost.await(() -> sent("TV_APP,3,APP_TVDeviceList,") > asked, 10000);
        server.send(MANUAL_LIST);
        // The list view can be null until the main screen replaces the MAC page after login.
        AndroidHost.await(() -> deviceList(activity) != null && deviceList(activity).getCount() == 1, 5000);

        assertFalse(mac.isShown());
        // Row 0's adapter item is the Device built from the manual list.
        assertEquals("客厅", ((Device) deviceList(activity).getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void aLaterStartAfterAMacLoginAsksForTheManualList() throws Exception {
        // Not first-in and logged in by MAC, both set before start, as after an earlier login.
        AppPreferences.setFirstIn(RuntimeEnvironment.getApplication(), false);
        AppPreferences.setLoginByMac(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = start();
        AndroidHost.await(() -> server.got("TV_APP,3,APP_TVDeviceList,"), 5000);
        server.send(MANUAL_LIST);
        AndroidHost.await(() -> deviceList(activity).getCount() == 1, 5000);

        // In this mode the bound list is never asked for.
        assertFalse(server.got("TV_APP,3,D2S_TVDeviceList,"));
    }
}
