/*
 * Starts MainActivity with the first-run flag cleared and AndroidHost's HTTP server up, then waits
 * for the splash dialog. The splash tests time the dialog and click its button: quick clicks count
 * down in toasts to the debug screen, and a gap of more than 2 s restarts the count. The exit
 * tests press BACK. Two presses within 2 s stop SocketService, drop the TCP link and end in
 * System.exit(0), which reaches the test as a SecurityException, with the status kept in
 * AndroidHost.ExitTrap.
 */
package com.elvovia.newvair.mycode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.Button;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.service.SocketService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash with its hidden debug trigger, and the exit from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer http;

    @Before
    public void networkUp() throws Exception {
        http = AndroidHost.serverUp();
    }

    @After
    public void close() {
        // stop(0) shuts the server down with no grace period.
        http.stop(0);
    }

    private MainActivity start() throws InterruptedException {
        AppPreferences.setFirstIn(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This waits up to 3 s for the splash. Later calls to getLatestDialog rely on the splash
        // being the newest dialog.
        AndroidHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        return activity;
    }

    private static Button splashButton() {
        // This reads from the latest dialog, so it works only after start has seen the splash.
        return ShadowDialog.getLatestDialog().findViewById(R.id.buttion);
    }

    /** Clicks as the splash's own thread would; the app's System.exit is trapped. */
    private static void click(Button button) {
        try {
            // The handler runs on this thread, so an exit throws straight out of performClick. The
            // status is checked afterwards.
            button.performClick();
        } catch (SecurityException exited) {
            // AndroidHost.ExitTrap.status holds the status
        }
    }

    @Test
    public void theSplashShowsForSevenSeconds() throws Exception {
        start();
        Dialog splash = ShadowDialog.getLatestDialog();
        // After 6 s of looper time the dialog is still up. The await allows 3 s more, so the
        // dialog must close between about 6 and 9 s.
        AndroidHost.run(6000);
        assertTrue(splash.isShowing());

        AndroidHost.await(() -> !splash.isShowing(), 3000);
    }

    @Test
    public void fastClicksOnTheSplashCountDownAndOpenTheDebugScreen() throws Exception {
        MainActivity activity = start();
        Button button = splashButton();
        click(button);
        // Each click within 2 s of the last lowers the count: the first toast says 3 presses
        // remain, the second says 2, and the fourth click opens DebugActivity.
        assertEquals("再按3次进入调试模式", ShadowToast.getTextOfLatestToast());
        click(button);
        assertEquals("再按2次进入调试模式", ShadowToast.getTextOfLatestToast());
        click(button);
        click(button);

        assertEquals(DebugActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Besides starting DebugActivity and finishing, the app called System.exit with status 0.
        assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
    }

    @Test
    public void aSlowClickShowsTheTipWithoutCounting() throws Exception {
        start();
        Button button = splashButton();
        click(button);
        // A 2.1 s gap is past the 2 s window, so the next click shows the first tip again instead
        // of the second one.
        AndroidHost.run(2100);
        click(button);
        assertEquals("再按3次进入调试模式", ShadowToast.getTextOfLatestToast());
        click(button);

        assertEquals("再按2次进入调试模式", ShadowToast.getTextOfLatestToast());
    }

    private static void back(MainActivity activity) {
        // Only the DOWN event is sent, and it is enough for both the toast and the exit.
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException exited) {
            // AndroidHost.ExitTrap.status holds the status
        }
    }

    @Test
    public void twoBacksWithinTwoSecondsStopTheSocketServiceAndFinish() throws Exception {
        try (ServerPeer server = new ServerPeer()) {
            MainActivity activity = start();
            // This waits up to 20 s for the box's connection line, so the socket service is
            // connected before the exit tears it down.
            AndroidHost.await(() -> server.got("TV_APP,3,D2S_TVConnection,"), 20000);
            back(activity);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // One press shows the tip and exits nothing.
            assertNull(AndroidHost.ExitTrap.status);
            back(activity);

            // getNextStoppedService reads the stopService intent that Robolectric recorded.
            assertEquals(SocketService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
            assertFalse(TcpClient.getInstance().isConnected());
            assertTrue(activity.isFinishing());
            assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
        }
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartOnlyShowTheTip() throws Exception {
        MainActivity activity = start();
        back(activity);
        // The presses are 2.1 s apart, so the second one counts as a first press again. The result
        // is two toasts, no finish and no exit status.
        AndroidHost.run(2100);
        back(activity);

        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        assertNull(AndroidHost.ExitTrap.status);
    }
}
