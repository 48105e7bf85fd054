package com.elvovia.newvair.sdk.service;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

/** The life of the box's link as the service keeps it: the heartbeat and the reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TCPServiceTest.NewProcess.class, shadows = TCPServiceTest.RealSleep.class)
public class TCPServiceTest {
    /** SystemClock.sleep as on a device: the thread waits, the clock is not pushed on at once. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * As a new process on a device: no looper thread of an earlier test's app still runs (their
     * heartbeat timers would share the app's static count and speed up its heartbeat).
     */
    public static class NewProcess extends AndroidHost {
        @Override
        public void onCreate() {
            List<Looper> earlier = new ArrayList<>(ShadowLooper.getAllLoopers());
            earlier.remove(Looper.getMainLooper());
            super.onCreate();
            for (Looper looper : earlier) {
                looper.quit();
            }
        }
    }

    private HttpServer http;
    private ServerPeer server;

    @Before
    public void connect() throws Exception {
        http = AndroidHost.httpServer();
        http.createContext("/TVAppConnect.html", exchange -> AndroidHost.reply(exchange, 200, "ok".getBytes()));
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
        return server.received.stream().filter("hb"::equals).count();
    }

    @Test
    public void aLinkSilentFor20SecondsGetsAHeartbeat() throws Exception {
        server.send("S2D_TVQRStr,http://qr.invalid/box");
        long before = heartbeats();
        long spoke = System.currentTimeMillis();
        AndroidHost.await(() -> heartbeats() > before, 30000);
        assertTrue(System.currentTimeMillis() - spoke >= 18000);
    }

    @Test
    public void theBoxReconnectsAfterTheServerDropsTheLink() throws Exception {
        server.close();
        server = rebind();

        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 30000);
    }
}
