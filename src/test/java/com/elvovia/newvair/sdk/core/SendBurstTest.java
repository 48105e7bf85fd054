/*
 * Checks TcpClient against a local server. Eight threads are released together, each sends 50
 * notices, and every one of those lines must arrive. connectSocket must return -1 while nothing
 * listens on the host, and 1 once a ServerPeer is up.
 */
package com.elvovia.newvair.sdk.core;

import static org.junit.Assert.assertEquals;

import com.elvovia.newvair.AdServer;
import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.sdk.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * TcpClient writes each line on a thread of its own, and the app sends from several threads at
 * once (after Hello a bound box asks for its list, media and notices together). A refused
 * connect leaves no closed socket behind for the next attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class SendBurstTest {

    @Test
    public void everyLineSentAtTheSameMomentReachesTheServer() throws Exception {
        try (AdServer server = new AdServer()) {
            server.startMainScreen();
            AndroidHost.run(1000);
            List<String> received = server.peer.received;
            // Only lines after this index are counted, so requests sent while the main screen
            // started are not mistaken for the burst.
            int before = received.size();
            // The latch holds all eight threads until countDown, so their sends overlap instead of
            // running one thread after another.
            CountDownLatch go = new CountDownLatch(1);
            for (int t = 0; t < 8; t++) {
                new Thread(() -> {
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (int i = 0; i < 50; i++) {
                        TcpClient.getInstance().sendNotice();
                    }
                }).start();
            }
            go.countDown();
            AndroidHost.run(2000);

            // 8 threads x 50 sends = 400 notice lines expected; a single lost or merged line makes
            // the count fall short.
            assertEquals(400, received.subList(before, received.size()).stream()
                    .filter(line -> line.startsWith("TV_APP,3,APP_Notice,")).count());
        }
    }

    @Test
    public void aConnectRefusedOnceConnectsOnceTheServerListens() throws Exception {
        TcpClient client = TcpClient.getInstance();
        // No ServerPeer exists yet at this point, so the connect is refused. The same client must
        // then succeed on its next attempt.
        assertEquals(-1, client.connectSocket(AppInfo.host));
        try (ServerPeer server = new ServerPeer()) {
            assertEquals(1, client.connectSocket(AppInfo.host));
        }
    }
}
