/*
 * Starts the main screen through MainScreen and lets it settle for 1 s. It then clears what the
 * server has received, clicks the refresh tab and collects the message names sent during the next
 * second. The login-by-MAC preference decides whether the device list is asked for with
 * D2S_TVDeviceList or APP_TVDeviceList. The last test takes the activity down right after a
 * refresh and checks that no System.exit happens over the next 6.5 s.
 */
package com.elvovia.newvair.mycode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.fragment.MainScreen;
import com.elvovia.newvair.mycode.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The refresh tab (刷新) asks the server again for what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTabTest {
    /**
     * Only these names are kept, so heartbeats and other traffic do not affect the comparison.
     */
    private static final List<String> ASKED = List.of("APP_GetOutDoorWeather", "APP_MIME", "APP_Notice", "APP_TVDeviceList", "D2S_TVDeviceList");

    private List<String> refresh(boolean byMac) throws Exception {
        AppPreferences.setLoginByMac(RuntimeEnvironment.getApplication(), byMac);
        try (MainScreen screen = new MainScreen().start()) {
            AndroidHost.run(1000);
            // Clearing after the start-up second drops the requests the screen made on its own,
            // leaving only those caused by the click.
            screen.server.received.clear();
            screen.activity.findViewById(R.id.main_flush).performClick();
            AndroidHost.run(1000);

            assertTrue(((RadioButton) screen.activity.findViewById(R.id.main_device)).isChecked());
            assertTrue(screen.devices.isVisible());
            // Decoded lines are comma-separated with the message name third, as in
            // "TV_APP,3,D2S_TVConnection,". The heartbeat "hb" has no commas and is taken whole.
            // Sorting makes the result independent of send order.
            return screen.server.received.stream().map(line -> line.split(",")[line.equals("hb") ? 0 : 2])
                    .filter(ASKED::contains).sorted().toList();
        }
    }

    @Test
    public void itAsksTheDeviceListMimesNoticesAndOutdoorWeatherAndShowsTheDevicesAgain() throws Exception {
        // Without MAC login, APP_TVDeviceList is not asked for.
        assertEquals(List.of("APP_GetOutDoorWeather", "APP_MIME", "APP_Notice", "D2S_TVDeviceList"), refresh(false));
    }

    @Test
    public void byMacLoginItAsksTheMacListInstead() throws Exception {
        assertEquals(List.of("APP_GetOutDoorWeather", "APP_MIME", "APP_Notice", "APP_TVDeviceList"), refresh(true));
    }

    @Test
    public void leavingTheScreenWithinSixSecondsOfARefreshLeavesTheAppRunning() throws Exception {
        try (MainScreen screen = new MainScreen().start()) {
            screen.activity.findViewById(R.id.main_flush).performClick();
            // pause, stop and destroy take the activity down while the refresh is still pending.
            // 6.5 s of looper time covers the six seconds the test name refers to.
            screen.controller.pause().stop().destroy();
            AndroidHost.run(6500);

            assertNull(AndroidHost.ExitTrap.status);
        }
    }
}
