/*
 * Checks the app's handling of uncaught exceptions on the Robolectric host. Each test starts
 * MainActivity through AndroidHost.startMain, crashes a new thread, and then reads the crash log
 * folder, the alarms scheduled on the alarm manager's shadow, and the exit code that ExitTrap
 * kept. The last two tests end MainActivity first. They check that a crash still ends the app once
 * the services are stopped, and that a second MainActivity does not unbind again.
 */
package com.elvovia.newvair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/**
 * The crash handler: an exception that nothing catches is written under external storage, and a
 * restart of MainActivity is scheduled while the restart count is above 0, before the app exits.
 * Also the stop of the app's services, which each MainActivity asks for as it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCrashTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Starts the app, crashes a thread of it with nothing to catch the exception, and returns the crash log folder. */
    private File crash(String message) throws Exception {
        AndroidHost.startMain(null, null);
        return crashThread(message);
    }

    private File crashThread(String message) throws Exception {
        // A plain new thread, so its exception reaches the default handler, the app's one as
        // wrapped by AndroidHost.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The default handler runs on the dying thread itself, so once join returns the log and
        // the alarm are in place for the asserts.
        thread.join();
        // Only builds the path of the crash log folder for this package under external storage. It
        // does not create the folder.
        return new File(Environment.getExternalStorageDirectory(), "elvovia/crashLog/" + app.getPackageName());
    }

    @Test
    public void aCrashIsLoggedAndRestartsMainActivityBeforeTheAppExits() throws Exception {
        long before = System.currentTimeMillis();
        File logs = crash("boom one");

        File[] files = logs.listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("IllegalStateException: boom one"));
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertTrue(shadowOf(restart.operation).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        // The restart is due about 500 ms after the crash: no earlier than 500 ms past the test's
        // start and no later than 500 ms past these asserts.
        assertTrue(restart.triggerAtTime >= before + 500 && restart.triggerAtTime <= System.currentTimeMillis() + 500);
        // Code 0, kept by ExitTrap, shows that the app called System.exit while the JVM kept
        // running.
        assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
    }

    @Test
    public void noRestartIsScheduledOnceTheCountIsUsedUp() throws Exception {
        // A count of 0 leaves no restart to schedule.
        AppPreferences.setUncaughtExceptionTimes(app, 0);
        File logs = crash("boom two");

        assertEquals(1, logs.listFiles().length);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
    }

    @Test
    public void aCrashAfterMainActivityStoppedTheServicesStillEndsTheApp() throws Exception {
        AndroidHost.startMain(null, null).destroy();
        File logs = crashThread("boom three");

        assertEquals(1, logs.listFiles().length);
        assertEquals(Integer.valueOf(0), AndroidHost.ExitTrap.status);
    }

    @Test
    public void aSecondMainActivityEndsWithoutUnbindingTheServiceAgain() throws Exception {
        AndroidHost.startMain(null, null).destroy();
        // as on Android, where the connection is no longer bound
        shadowOf((Application) app).setUnbindServiceShouldThrowIllegalArgument(true);
        AndroidHost.startMain(null, null).destroy();
    }
}
