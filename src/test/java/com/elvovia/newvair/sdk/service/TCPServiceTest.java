/*
 * Starts MainActivity against a local HTTP server and a ServerPeer and waits for the app's
 * D2S_TVConnection line. The tests then check three things about the TCP service: when it sends a
 * heartbeat, that it reconnects after the peer closes, and that onDestroy ends its two looper
 * threads and its heartbeat thread.
 */
package com.elvovia.newvair.sdk.service;

import static org.junit.Assert.assertFalse;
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

import java.lang.reflect.Field;
import java.net.BindException;

/** The life of the box's link as the service keeps it: the heartbeat, the reconnect and the end. */
@RunWith(RobolectricTestRunner.class)
public class TCPServiceTest {
    private HttpServer http;
    private ServerPeer server;

    @Before
    public void connect() throws Exception {
        http = AndroidHost.serverUp();
        server = new ServerPeer();
        Robolectric.buildActivity(MainActivity.class).setup();
        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 20000);
    }

    @After
    public void close() throws Exception {
        server.close();
        http.stop(0);
    }

    /** A new peer on the port, once the dropped link's end has let it go. */
    private static ServerPeer rebind() throws Exception {
        // Binding can fail while the closed peer's port is still held. The loop retries after each
        // 100 ms of AndroidHost.run and rethrows the BindException on the 51st failure, after
        // about 5 s of waiting.
        for (int tries = 0; ; tries++) {
            try {
                return new ServerPeer();
            } catch (BindException busy) {
                if (tries == 50) {
                    throw busy;
                }
                AndroidHost.run(100);
            }
        }
    }

    private long heartbeats() {
        // A heartbeat is counted as a received line exactly equal to "hb".
        return server.received.stream().filter("hb"::equals).count();
    }

    @Test
    public void aLinkSilentFor20SecondsGetsAHeartbeat() throws Exception {
        // The server speaks last, and the clock starts here. The test then waits up to 30 s for a
        // new hb and requires at least 18 s to have passed, a margin under the 20 s the test name
        // gives.
        server.send("S2D_TVQRStr,http://qr.invalid/box");
        long before = heartbeats();
        long spoke = System.currentTimeMillis();
        AndroidHost.await(() -> heartbeats() > before, 30000);
        assertTrue(System.currentTimeMillis() - spoke >= 18000);
    }

    @Test
    public void theBoxReconnectsAfterTheServerDropsTheLink() throws Exception {
        server.close();
        // The peer is closed first so that the box sees the drop; a new peer on the same port must
        // then receive a fresh D2S_TVConnection within 30 s.
        server = rebind();

        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 30000);
    }

    @Test
    public void aDestroyedServiceEndsItsThreads() throws Exception {
        TCPService service = (TCPService) AndroidHost.service(TCPService.class.getName());
        // heartbeatThread is private, so it is read by reflection; the two looper fields are
        // reached directly from this package.
        Field heartbeat = TCPService.class.getDeclaredField("heartbeatThread");
        heartbeat.setAccessible(true);
        // The threads are taken before onDestroy, so the check still works if onDestroy clears
        // these fields.
        Thread[] threads = {service.handlerLooper.getThread(), service.checkLooper.getThread(), (Thread) heartbeat.get(service)};
        service.onDestroy();
        for (Thread thread : threads) {
            // Each thread gets up to 2 s to end before isAlive is checked.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }
}
