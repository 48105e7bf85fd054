package com.elvovia.newvair.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The box's link to its server as the app joins it: the reachability check, the TCP connect, the
 * socket service, the receiver, the notifier, the store and the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
    private static final String MAC = "112233445566";
    private HttpServer http;
    private ServerPeer server;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final DeviceDataStore store = DeviceDataStore.getInstance();

    @Before
    public void connect() throws Exception {
        http = AndroidHost.serverUp();
        server = new ServerPeer();
        store.addListener(store.new DataListener() {
            public void onVersionChanged() { heard.add("device list"); }
            public void onOnlineDataChanged() { heard.add("live data"); }
            public void onWeatherUpdated() { heard.add("version"); }
            public void onDeviceListChanged() { heard.add("weather"); }
            public void onMimesChanged() { heard.add("server time"); }
            public void onOutDoorWeatherChanged() { heard.add("qr string"); }
            public void onErvMarkChanged() { heard.add("scan complete"); }
            public void onNoticesChanged() { heard.add("mimes"); }
            public void onManualListChanged() { heard.add("notices"); }
        });
        Robolectric.buildActivity(MainActivity.class).setup();
        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 20000);
    }

    @After
    public void close() throws Exception {
        server.close();
        http.stop(0);
    }

    private void sendAndHear(String line, String listener) throws Exception {
        server.send(line);
        AndroidHost.await(() -> heard.contains(listener), 5000);
    }

    @Test
    public void aConnectedBoxSendsItsFirstRunRequestsFramedAsTheServerReadsThem() {
        assertTrue(server.raw.get(0).startsWith("ECHO "));
        assertTrue(server.got("TV_APP,3,APP2S_Driver_Firmware,"));
        assertTrue(server.received.stream().anyMatch(line -> line.matches("TV_APP,3,[^,]*")));
    }

    @Test
    public void aDeviceListReachesTheStore() throws Exception {
        sendAndHear("D2S_TVDeviceList#[{\"DeviceType\":\"B5W\",\"DeviceName\":\"客厅\",\"DeviceMac\":\"" + MAC + "\",\"IsOnLine\":\"1\",\"QR\":\"q1\"}]", "device list");

        assertEquals("客厅", store.getDeviceList().get(0).getDeviceName());
        assertEquals("B5W", store.getDeviceType(MAC));
    }

    @Test
    public void liveDataReachesTheDevicesWholeData() throws Exception {
        sendAndHear("D2S_TVDeviceList#[{\"DeviceType\":\"B5W\",\"DeviceMac\":\"" + MAC + "\",\"QR\":\"q1\"}]", "device list");
        sendAndHear("S2D_TVJsonData#{\"DeviceType\":\"B5W\",\"DeviceMac\":\"" + MAC + "\",\"PM25\":\"35\",\"CO2\":\"600\"}", "live data");

        assertEquals("35", store.getWholeData(MAC).getData().getPM25());
    }

    @Test
    public void aVersionReplyReachesTheStore() throws Exception {
        sendAndHear("APP_VersionUpdate#{\"VerNo\":\"1.1\",\"PathUrl\":\"http://127.0.0.1/a.apk\",\"MD5Str\":\"AB\"}", "version");

        assertEquals("1.1", store.getVersion().getVerNo());
    }

    @Test
    public void weatherReachesTheStoreAndAFailedOneDoesNot() throws Exception {
        server.send("APP_Weather#0");
        sendAndHear("APP_Weather#{\"CityName\":\"北京\",\"DeviceMac\":\"" + MAC + "\",\"Info\":\"晴\",\"Temperature\":\"5\"}", "weather");

        assertEquals(1, heard.stream().filter("weather"::equals).count());
        assertEquals("晴", store.getWeather().getInfo());
    }

    @Test
    public void serverTimeReachesTheStore() throws Exception {
        sendAndHear("D2S_GetServerFullTime,2026,12,15,09,30,00,3", "server time");

        assertEquals("09", store.getDateAndTime().getHour());
    }

    @Test
    public void theQrStringAndOnlyAScanCompleteWithA1ReachTheirListeners() throws Exception {
        sendAndHear("S2D_TVQRStr,http://qr.invalid/box", "qr string");
        server.send("S2D_UserScanComplete,0");
        sendAndHear("S2D_UserScanComplete,1", "scan complete");

        assertEquals("http://qr.invalid/box", store.getErvMark());
        assertEquals(1, heard.stream().filter("scan complete"::equals).count());
    }

    @Test
    public void mimesAndNoticesReachTheStore() throws Exception {
        sendAndHear("APP_MIME#{\"AppTitle\":\"大厅\",\"AppMIME\":[]}", "mimes");
        sendAndHear("APP_Notice#[{\"TextContent\":\"通知一\"}]", "notices");

        assertEquals("大厅", store.getMimes().getAppTitle());
        assertEquals("通知一", store.getNotices().get(0).getTextContent());
    }
}
