/*
 * Starts the main screen with downloaded media through AdServer.startWithMedia. It then switches
 * one ad kind on through AppPreferences while the menu tab is open and returns to the device tab
 * so the ad page appears. Each test presses BACK, or clicks the fragment container, and runs the
 * looper for 200 ms so the toast and the fragment change can settle. The 2 s window is checked
 * from both sides: a second press inside it brings back the main fragment, and one after 2.2 s
 * leaves the page showing.
 */
package com.elvovia.newvair.mycode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elvovia.newvair.AdServer;
import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Leaving a video or picture ad page: the first BACK or screen click only tells how, a second
 * one within 2 s goes back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPageExitTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private MainActivity activity;

    @Before
    public void startWithMedia() throws Exception {
        server = new AdServer();
        activity = server.startWithMedia("20000");
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /** Switches one kind of ad on in the menu, 1 s apart, and waits on the device tab for its page. */
    private Fragment showAd(String video, String pictures, String page) throws Exception {
        // The menu click stops the carousel, as AdCarouselTest shows, and the device click at the
        // end starts it again with these settings.
        activity.findViewById(R.id.main_menu).performClick();
        AppPreferences.setVidAd(app, video);
        AppPreferences.setText(app, pictures);
        AppPreferences.setVideoPlay(app, true);
        // A countdown of 1000 ms gives the 1 s interval, well inside the 5 s wait below.
        AppPreferences.setCountdown(app, 1000);
        activity.findViewById(R.id.main_device).performClick();
        Fragment ad = activity.getSupportFragmentManager().findFragmentByTag(page);
        // ad must already be in the fragment manager when it is looked up, because a method
        // reference on null throws at once. The wait is only for it to become visible.
        AndroidHost.await(ad::isVisible, 5000);
        return ad;
    }

    private void back() throws Exception {
        // DOWN and UP are both dispatched, as a real key press would produce. run(200) then lets
        // the posted work and the toast happen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AndroidHost.run(200);
    }

    @Test
    public void aSecondBackWithin2sLeavesTheVideoPage() throws Exception {
        Fragment video = showAd("开", "关", "videofragment");

        back();
        assertTrue(video.isVisible());
        // The first press leaves the page in place and only shows the exitAD toast.
        assertEquals(app.getString(R.string.exitAD), ShadowToast.getTextOfLatestToast());

        back();
        // The second press, inside 2 s, swaps the video page for the main fragment.
        assertTrue(activity.mainFragment.isVisible() && !video.isVisible());
    }

    @Test
    public void aSecondScreenClickWithin2sLeavesThePicturePage() throws Exception {
        Fragment pictures = showAd("关", "开", "picturefragment");

        // On the picture page, a click on frag_container does what BACK does on the video page,
        // with the exitpic toast.
        activity.findViewById(R.id.frag_container).performClick();
        AndroidHost.run(200);
        assertTrue(pictures.isVisible());
        assertEquals(app.getString(R.string.exitpic), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.frag_container).performClick();
        AndroidHost.run(200);
        assertTrue(activity.mainFragment.isVisible() && !pictures.isVisible());
    }

    @Test
    public void aSecondPressAfterMoreThan2sOnlyTellsHowAgain() throws Exception {
        Fragment video = showAd("开", "关", "videofragment");

        back();
        // back() already ran 200 ms, so with 2200 ms more the second press comes about 2.4 s after
        // the first. That is past the 2 s window, so it only counts as a new first press.
        AndroidHost.run(2200);
        back();

        assertTrue(video.isVisible());
    }
}
