/*
 * Starts MainActivity through AndroidHost.startMain and idles the main looper so that pending
 * fragment work commits. It then checks which screen shows: the QR page on a first run, or the
 * main fragment with its device, menu and refresh tabs once AppPreferences marks the first run as
 * done.
 */
package com.elvovia.newvair.mycode.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.fragment.QrCodeFragment;
import com.elvovia.newvair.mycode.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MainActivity start() throws Exception {
        MainActivity activity = AndroidHost.startMain(null, null).get();
        // Idling runs the posted work, so findFragmentById sees the committed fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also needs every ancestor to be visible, so a tab inside a hidden parent counts
        // as not shown. A missing id gives false rather than an exception.
        return view != null && view.isShown();
    }

    @Test
    public void aFirstRunShowsTheQrPage() throws Exception {
        MainActivity activity = start();
        Fragment qr = activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);

        assertTrue(qr instanceof QrCodeFragment && qr.isVisible());
    }

    @Test
    public void aLaterRunShowsTheMainScreenWithItsThreeTabs() throws Exception {
        // This is set before start so the activity reads it while it is being created.
        AppPreferences.setFirstIn(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = start();

        assertTrue(activity.mainFragment.isVisible());
        assertTrue(shown(activity, R.id.main_device));
        assertTrue(shown(activity, R.id.main_menu));
        assertTrue(shown(activity, R.id.main_flush));
    }
}
