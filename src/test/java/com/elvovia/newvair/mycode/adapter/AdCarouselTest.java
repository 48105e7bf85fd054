/*
 * Starts the main screen with media through AdServer and sets the ad switches in AppPreferences
 * between a menu-tab click and a device-tab click. It then samples, every 50 ms of looper time,
 * which page is visible. While doing so, pages records each change of page, collects the video
 * countdown texts into countdown, and keeps the widest scroll of the picture row in scrolled. The
 * ticker test renders in native graphics mode and reads the MarqueeView's last frame through
 * AndroidHost.Surfaces to find the column where its drawing starts.
 */
package com.elvovia.newvair.mycode.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvovia.newvair.AdServer;
import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.widget.MarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad carousel as the main screen runs it: StateController moving between the main, video and
 * picture pages after the set interval, with the server's media downloaded first; and the notice
 * ticker in the bottom bar, which stops while an ad page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCarouselTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private MainActivity activity;
    /**
     * pages fills this while the video shows, adding each distinct countdown text once, in the
     * order seen. JUnit builds a new instance for each test, so it starts empty every time.
     */
    private final List<String> countdown = new ArrayList<>();
    /**
     * This holds the largest scroll offset seen on the picture row. A value above 0 means the
     * pictures moved.
     */
    private int scrolled;

    @Before
    public void startWithMedia() throws Exception {
        server = new AdServer();
        activity = server.startWithMedia("4000");
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /** Sets the ad switches in the menu, with a 3 s interval, and goes back to the device tab. */
    private void setAds(String video, String pictures) {
        activity.findViewById(R.id.main_menu).performClick();
        AppPreferences.setVidAd(app, video);
        AppPreferences.setText(app, pictures);
        // Play is on when either kind is on, so with both off it is switched off too.
        AppPreferences.setVideoPlay(app, "开".equals(video) || "开".equals(pictures));
        // 3000 ms means 3 s between pages.
        AppPreferences.setCountdown(app, 3000);
        activity.findViewById(R.id.main_device).performClick();
    }

    private boolean shown(String tag) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return page != null && page.isVisible();
    }

    /** The pages shown, in order, until there are that many or the time is up. */
    private List<String> pages(int count, long millis) throws Exception {
        List<String> pages = new ArrayList<>();
        // The deadline is wall-clock time, while the looper advances 50 ms per turn. The loop
        // stops at whichever comes first: enough pages or the deadline.
        long end = System.currentTimeMillis() + millis;
        while (pages.size() < count && System.currentTimeMillis() < end) {
            // Video is checked before pictures, and both before main. A sample where two pages are
            // visible therefore counts as the ad page, and "none" covers the moment between pages.
            String page = shown("videofragment") ? "video" : shown("picturefragment") ? "picture"
                    : activity.mainFragment.isVisible() ? "main" : "none";
            // Only changes are added, so main, main, video becomes [main, video]. count is
            // therefore the number of changes plus one.
            if (pages.isEmpty() || !pages.get(pages.size() - 1).equals(page)) {
                pages.add(page);
            }
            if (page.equals("video")) {
                // The text of videoview_daojishi is sampled here, and each distinct value is kept
                // once.
                String left = ((TextView) activity.findViewById(R.id.videoview_daojishi)).getText().toString();
                if (!countdown.contains(left)) {
                    countdown.add(left);
                }
            } else if (page.equals("picture")) {
                RecyclerView row = (RecyclerView) activity.findViewById(R.id.picture_recycler);
                // The offset grows as the row scrolls, so the maximum shows whether the row ever
                // moved.
                scrolled = Math.max(scrolled, row.computeHorizontalScrollOffset());
            }
            AndroidHost.run(50);
        }
        return pages;
    }

    @Test
    public void withAdsOnTheMainScreenGivesWayToTheVideoThenToThePictures() throws Exception {
        setAds("开", "开");

        // Five entries mean four page changes within 40 s.
        assertEquals(Arrays.asList("main", "video", "main", "picture", "main"), pages(5, 40000));
        // The countdown must have shown both 2 and 1. The list itself is the failure message.
        assertTrue(countdown.toString(), countdown.containsAll(Arrays.asList("2", "1")));
        assertTrue(scrolled > 0);
    }

    @Test
    public void withTheVideoOffOnlyThePicturesShow() throws Exception {
        setAds("关", "开");

        assertEquals(Arrays.asList("main", "picture", "main"), pages(3, 30000));
    }

    @Test
    public void withThePicturesOffOnlyTheVideoShows() throws Exception {
        setAds("开", "关");

        // With the pictures off, the carousel returns to the video after main, so the four entries
        // alternate.
        assertEquals(Arrays.asList("main", "video", "main", "video"), pages(4, 25000));
    }

    @Test
    public void theMenuTabStopsTheCarouselAtOnceOrMidCountAndWithTheAdsOffItStaysStopped() throws Exception {
        setAds("开", "开");
        activity.findViewById(R.id.main_menu).performClick();
        // pages(2, ...) returns a single entry only if the page never changed before the 4 s
        // deadline.
        assertEquals(Collections.singletonList("main"), pages(2, 4000));

        activity.findViewById(R.id.main_device).performClick();
        // 500 ms into the restarted 3 s count, the next menu click stops it mid-count.
        AndroidHost.run(500);
        activity.findViewById(R.id.main_menu).performClick();
        assertEquals(Collections.singletonList("main"), pages(2, 4000));

        // setAds ends on the device tab. Even so, with both kinds off there is no page change for
        // 4 s.
        setAds("关", "关");
        assertEquals(Collections.singletonList("main"), pages(2, 4000));
    }

    /** The leftmost column that the bottom bar's last frame has drawn on, or -1 for a clear bar. */
    private int tickerLeft() {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.ll_bottom);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only a MarqueeView child has a frame. Its shadow, seen as AndroidHost.Surfaces,
            // holds the last Bitmap drawn, or null before any drawing.
            Bitmap frame = bar.getChildAt(i) instanceof MarqueeView ? ((AndroidHost.Surfaces) Shadow.extract(bar.getChildAt(i))).frame : null;
            if (frame != null) {
                int width = frame.getWidth();
                int[] pixels = new int[width * frame.getHeight()];
                // pixels is filled row by row, so pixel (x, y) sits at y * width + x.
                frame.getPixels(pixels, 0, width, 0, 0, width, frame.getHeight());
                for (int x = 0; x < width; x++) {
                    // This walks column x from top to bottom by stepping one full row at a time.
                    // With width 4 and height 3, column 1 reads indices 1, 5 and 9.
                    for (int p = x; p < pixels.length; p += width) {
                        if (pixels[p] != 0) {
                            // The first column holding any non-zero pixel is the left edge of what
                            // was drawn. A fully transparent frame falls through to the next
                            // child, and finally to -1.
                            return x;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNoticesScrollInTheBottomBarWhichIsClearWhileTheVideoShows() throws Exception {
        AppPreferences.setNews(app, "开");
        // This applies the News setting to the device fragment at once.
        activity.mainFragment.deviceFragment.updateAdVisibility();
        server.peer.send("APP_Notice#[{\"AppType\":\"0\",\"FileType\":\"2\",\"TextContent\":\"通知一\"},"
                + "{\"AppType\":\"0\",\"FileType\":\"2\",\"TextContent\":\"通知二\"}]");
        setAds("开", "关");
        // The first wait is for drawing to start right of column 0, and the second is for that
        // left edge to move further left, which shows the text scrolling leftward.
        AndroidHost.await(() -> tickerLeft() > 0, 5000);
        int left = tickerLeft();
        AndroidHost.await(() -> {
            int now = tickerLeft();
            // now >= 0 stops a clear bar from counting as movement.
            return now >= 0 && now < left;
        }, 5000);

        AndroidHost.await(() -> shown("videofragment"), 10000);
        // After 500 ms on the video page, the bar's last frame must be clear.
        AndroidHost.run(500);
        assertEquals(-1, tickerLeft());
        // Once main is back, drawing resumes.
        AndroidHost.await(() -> activity.mainFragment.isVisible() && tickerLeft() >= 0, 10000);
    }
}
