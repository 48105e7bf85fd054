/*
 * Starts MainActivity with the first-run flag untouched, so it opens on the QR binding page,
 * against a local HTTP server and a ServerPeer. Setup waits for the box's connection line before
 * any test speaks. The server lines use a comma form: message name, then value. The tests check
 * the QR image, the status text, the switch to the main screen, the manual MAC page and the
 * first-run flag.
 */
package com.elvovia.newvair.mycode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.DeviceDataNotifier;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first-run binding page as the app runs it against the server. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeFragmentTest {
    private HttpServer http;
    private ServerPeer server;
    /**
     * The controller is kept so the last test can take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startOnTheQrPage() throws Exception {
        http = AndroidHost.serverUp();
        server = new ServerPeer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The server speaks only after the box has connected, so nothing is sent before this line
        // arrives.
        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 20000);
    }

    @After
    public void close() throws Exception {
        server.close();
        http.stop(0);
    }

    private Fragment qrPage() {
        return activity.getSupportFragmentManager().findFragmentByTag("erweimafragment");
    }

    @Test
    public void theQrPageDrawsTheServersQrAndLeavesForTheMainScreenOnceBound() throws Exception {
        server.send("S2D_TVQRStr,http://qr.invalid/box");
        ImageView qr = activity.findViewById(R.id.iv_erweima);
        AndroidHost.await(() -> qr.getDrawable() != null, 5000);
        TextView status = activity.findViewById(R.id.success);
        AndroidHost.await(() -> status.getText().toString().contains("网络连接成功"), 10000);

        // A value of 1 binds the box: the main screen shows, the QR page hides, the flag clears
        // and the box asks for its device list.
        server.send("S2D_UserScanComplete,1");
        AndroidHost.await(() -> activity.mainFragment != null && activity.mainFragment.isVisible() && !qrPage().isVisible(), 5000);
        assertFalse(AppPreferences.isFirstIn(activity));
        AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVDeviceList,"), 5000);
    }

    @Test
    public void aScanCompleteWithoutA1KeepsTheQrPage() throws Exception {
        server.send("S2D_UserScanComplete,0");
        // The 1.5 seconds give a wrongly accepted 0 enough time to switch pages.
        AndroidHost.run(1500);

        assertTrue(qrPage().isVisible());
        assertTrue(AppPreferences.isFirstIn(activity));
    }

    @Test
    public void theManualButtonOpensTheMacEntryPage() throws Exception {
        activity.findViewById(R.id.btn_shoudong).performClick();
        AndroidHost.await(() -> !qrPage().isVisible(), 3000);

        Fragment macPage = activity.getSupportFragmentManager().findFragmentByTag("macinputfragment");
        assertTrue(macPage instanceof MacInputFragment && macPage.isVisible());
        // The manual page asks the server for the device list as soon as it opens.
        AndroidHost.await(() -> server.got("TV_APP,3,APP_TVDeviceList,"), 3000);
    }

    @Test
    public void aQrPageThatIsGoneNoLongerHearsTheStore() throws Exception {
        // Once the page is destroyed, a scan-complete notification must leave the first-run flag
        // set. This shows the page stopped listening to the store.
        controller.pause().stop().destroy();
        new DeviceDataNotifier().notifyUserScanComplete(); // what S2D_UserScanComplete,1 calls

        assertTrue(AppPreferences.isFirstIn(activity));
    }
}
