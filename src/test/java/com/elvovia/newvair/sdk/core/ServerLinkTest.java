/*
 * Starts MainActivity against a local HTTP server and a ServerPeer, then waits for the box's
 * D2S_TVConnection line. The tests then feed server lines and watch a weather listener registered
 * on DeviceDataStore. Most tests end once the listener has recorded "weather". That shows the odd
 * lines sent before it did not stop the receiver.
 */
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
    /**
     * A valid weather line without DeviceMac. It is used as the marker that later lines still get
     * through.
     */
    private static final String WEATHER = "APP_Weather#{\"CityName\":\"北京\",\"Info\":\"晴\"}";
    private HttpServer http;
    private ServerPeer server;
    /**
     * The listener may add entries while the test thread polls the list; a copy-on-write list lets
     * both happen without locking.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final DeviceDataStore store = DeviceDataStore.getInstance();

    @Before
    public void connect() throws Exception {
        http = AndroidHost.serverUp();
        server = new ServerPeer();
        store.addListener(store.new DataListener() {
            public void onWeatherChanged() { heard.add("weather"); }
        });
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setup blocks for up to 20 s until the app has joined, so every test starts on a live
        // link.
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
        // raw keeps the lines as they arrived, before any prefix is removed; the first one must
        // carry the ECHO prefix.
        assertTrue(server.raw.get(0).startsWith("ECHO "));
        assertTrue(server.got("TV_APP,3,APP2S_Driver_Firmware,"));
        // The pattern allows exactly three fields, with no comma after the id.
        assertTrue(server.received.stream().anyMatch(line -> line.matches("TV_APP,3,[^,]*")));
    }

    @Test
    public void weatherReachesTheStoreAndAFailedOneDoesNot() throws Exception {
        // APP_Weather#0 goes first: had it reached the listener, the count below would be 2
        // instead of 1.
        server.send("APP_Weather#0");
        sendAndHear("APP_Weather#{\"CityName\":\"北京\",\"DeviceMac\":\"" + MAC + "\",\"Info\":\"晴\",\"Temperature\":\"5\"}", "weather");

        assertEquals(1, heard.stream().filter("weather"::equals).count());
        assertEquals("晴", store.getWeather().getInfo());
    }

    @Test
    public void aLineAfterAnEmptyOneIsStillHandled() throws Exception {
        server.sendRaw("");
        sendAndHear(WEATHER, "weather");
    }

    @Test
    public void linesWithoutTheirValueAreDroppedWithoutACrash() throws Exception {
        // Both commands arrive without the comma and value that normally follow them.
        server.send("S2D_UserScanComplete");
        server.send("D2S_GetServerFullTime");
        sendAndHear(WEATHER, "weather");
    }
}
