/*
 * Brings up AndroidHost's HTTP server and a ServerPeer, clears the first-run flag and starts
 * MainActivity, waiting until the box has sent its TCP connection line. The tests then push server
 * messages shaped as NAME#json through ServerPeer.send. They read the header views: date, weekday
 * and time against DateUtil, the Wi-Fi icon, the weather notice, and the title. A title saved by
 * AdCache.writeCache is kept over the one the server sends.
 */
package com.elvovia.newvair.mycode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.util.AdCache;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.DateUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The main screen's header as the app fills it from its clock, its service and the server. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * The device list and the weather message carry this same DeviceMac.
     */
    private static final String MAC = "112233445566";
    private HttpServer http;
    private ServerPeer server;

    @Before
    public void serverUp() throws Exception {
        http = AndroidHost.serverUp();
        // The peer is bound to port 11112 before any activity starts, so the box finds it
        // listening.
        server = new ServerPeer();
        AppPreferences.setFirstIn(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void close() throws Exception {
        server.close();
        http.stop(0);
    }

    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "TV_APP,3,D2S_TVConnection," starts the decoded line the box sends once it is connected.
        // Every send below needs that socket.
        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 20000);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderShowsDateTimeNetworkWeatherAndTheServersTitle() throws Exception {
        MainActivity activity = start();
        server.send("D2S_TVDeviceList#[{\"DeviceType\":\"B5W\",\"DeviceName\":\"客厅\",\"DeviceMac\":\"" + MAC + "\",\"IsOnLine\":\"1\",\"QR\":\"q1\"}]");
        server.send("APP_Weather#{\"ProvinceName\":\"北京\",\"CityName\":\"北京\",\"DisName\":\"朝阳\",\"DeviceMac\":\"" + MAC + "\",\"Info\":\"晴\",\"Temperature\":\"5℃\",\"WindDirect\":\"北风\",\"WindPower\":\"2级\"}");
        server.send("APP_MIME#{\"AppTitle\":\"大厅空气\",\"AppMIME\":[]}");
        View wifi = activity.findViewById(R.id.wifi_tips);
        // A single wait covers everything, since the replies are handled asynchronously. The Wi-Fi
        // background must be set to something other than wifi_none, the notice must hold the
        // weather text, and the date must be filled.
        AndroidHost.await(() -> wifi.getBackground() != null && shadowOf(wifi.getBackground()).getCreatedFromResId() != R.drawable.wifi_none
                && text(activity, R.id.TextViewNotice).contains("晴") && !text(activity, R.id.header_date).isEmpty(), 15000);

        // The expected strings come from DateUtil itself, so these checks hold on any date.
        assertEquals(DateUtil.formatDate(), text(activity, R.id.header_date));
        assertEquals(DateUtil.getWeekdayName(), text(activity, R.id.header_week));
        assertEquals(DateUtil.formatTime(), text(activity, R.id.header_time));
        // Any one of the three signal drawables is accepted.
        assertTrue(Arrays.asList(R.drawable.wifi_less, R.drawable.wifi_half, R.drawable.wifi_most)
                .contains(shadowOf(wifi.getBackground()).getCreatedFromResId()));
        // The notice joins the place name, DisName, Info, Temperature, WindDirect and WindPower
        // with two spaces each. ProvinceName and CityName are equal here, and the name appears
        // once.
        assertEquals("北京  朝阳  晴  5℃  北风  2级", text(activity, R.id.TextViewNotice));
        assertEquals("大厅空气", text(activity, R.id.textview_guanggao));
    }

    @Test
    public void aSavedLocalTitleStaysOverTheServersTitle() throws Exception {
        // The title is written before start so the app finds it when it builds the header.
        AdCache.writeCache("本地标题");
        MainActivity activity = start();
        server.send("APP_MIME#{\"AppTitle\":\"大厅空气\",\"AppMIME\":[]}");
        // 1.5 s of looper time lets the APP_MIME reply be handled before the title is read.
        AndroidHost.run(1500);

        assertEquals("本地标题", text(activity, R.id.textview_guanggao));
    }
}
