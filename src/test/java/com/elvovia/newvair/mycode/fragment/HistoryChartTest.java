/*
 * Checks the history chart in two ways: LineGraphicView drawn straight into a bitmap, and each tab
 * of a page asking the HTTP peer for its hourly history and drawing it. The qualifiers give a
 * 1280x720 landscape mdpi screen, and native graphics mode makes drawing produce real pixels. A
 * line is found by scanning those pixels for an exact colour. The peer in MainScreen records each
 * request's MAC and type in historyAsked. It always answers the same three hours, which the tests
 * find at indices 9 to 11 of the chart's series.
 */
package com.elvovia.newvair.mycode.fragment;

import static com.elvovia.newvair.mycode.fragment.MainScreen.device;
import static com.elvovia.newvair.mycode.fragment.MainScreen.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.view.LineGraphicView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The hourly history on the shown page's chart, one tab per reading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryChartTest {
    private static final String MAC = "000000000001";
    /**
     * The exact ARGB pixel colours the tests look for as the indoor and outdoor lines; only pixels
     * of exactly that value count.
     */
    private static final int INDOOR = 0xFF2F9BFF;
    private static final int OUTDOOR = 0xFFFF4631;
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        // start() leaves the box connected with its list requested, before any list is sent.
        screen = new MainScreen().start();
    }

    @After
    public void tearDown() throws Exception {
        screen.close();
    }

    private boolean drawn(View chart, int colour) {
        return rightmost(chart, colour) >= 0;
    }

    /** The rightmost column where the chart draws the colour, or -1. */
    private int rightmost(View chart, int colour) {
        // Draws the view at its laid-out size. A view that was never laid out has zero width, and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // Scans columns from the right and returns at the first match, so the result is the
        // rightmost column holding the colour.
        for (int x = bitmap.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return x;
                }
            }
        }
        return -1;
    }

    /** Three values over 800 px from a 40 px indent: the last point sits at 40 + 253 * 2 = 546. */
    @Test
    public void aChartDrawnAgainAfterAResizeFollowsTheNewWidth() {
        LineGraphicView chart = new LineGraphicView(RuntimeEnvironment.getApplication());
        chart.setData(new ArrayList<>(List.of(20f, 60f, 40f)), new ArrayList<>(List.of("9:00", "10:00", "11:00")), 100, 20, null, "pm25");
        chart.layout(0, 0, 400, 300);
        // A first draw at 400 px, so the second draw must not reuse the positions computed for it.
        rightmost(chart, INDOOR);
        chart.layout(0, 0, 800, 300);
        // At the same spacing, 400 px would put the last point at 40 + 120 * 2 = 280. Only a
        // layout that follows the new width gets past 540.
        assertTrue(rightmost(chart, INDOOR) > 540);
    }

    /** The answer holds 9:00, 10:00 and 11:00 (newest first); the chart ends with them, oldest first. */
    @Test
    public void eachTabAsksItsHistoryAndDrawsItOnThePagesChart() throws Exception {
        screen.send("D2S_TVDeviceList#[" + device("B7A", MAC, "前台", "1") + "]");
        screen.send("APP_DeviceDatas#[" + reading("B7A", MAC, 80) + "]");
        // The first PM2.5 chart is asked again 3 s later (no PM2.5 history was held when it was asked).
        AndroidHost.run(3500);
        DeviceListFragment d = screen.devices;
        View page = d.a7Fragment.getView();
        // Each row holds the tab's radio id, the type its request must carry, and the values of
        // hours 9, 10 and 11 from the peer's rows.
        Object[][] tabs = {{R.id.rb_wendu, "温度", List.of(20.5f, 22.5f, 24.5f)}, {R.id.rb_shidu, "湿度", List.of(40f, 45f, 50f)},
                {R.id.rb_tvoc, "TVOC", List.of(0.1f, 0.3f, 0.5f)}, {R.id.rb_co2, "CO2", List.of(500f, 700f, 900f)},
                {R.id.rb_pa, "甲醛", List.of(0.02f, 0.05f, 0.08f)}, {R.id.rb_pm, "PM2.5", List.of(20f, 30f, 40f)}};
        for (Object[] tab : tabs) {
            // Cleared so the await below matches only this tab's request.
            screen.historyAsked.clear();
            page.findViewById((int) tab[0]).performClick();
            AndroidHost.await(() -> screen.historyAsked.contains(MAC + " " + tab[1]), 5000);
            // Half a second more, for the answer to be parsed and drawn after the request was
            // seen.
            AndroidHost.run(500);

            // The three answered hours sit at indices 9 to 11, oldest first, after the earlier
            // slots of the series.
            assertEquals(tab[2], d.chartValues.subList(9, 12));
            // Only the first of the three labels carries the date before the time.
            assertEquals(List.of("12/15 9:00", "10:00", "11:00"), d.chartLabels.subList(9, 12));
            assertTrue(drawn(d.a7Fragment.lineGraphicView, INDOOR));
        }
        // The outdoor series, 30, 60 and 90, comes from the peer's 室外PM2.5 column and is drawn in
        // OUTDOOR on the last tab clicked, PM2.5.
        assertEquals(List.of(30f, 60f, 90f), d.outdoorValues.subList(9, 12));
        assertTrue(drawn(d.a7Fragment.lineGraphicView, OUTDOOR));
    }

    /** The B7H page's own first tab is formaldehyde (甲醛); the hidden pages ask nothing. */
    @Test
    public void aNewHourRedrawsTheShownPagesChartForItsFirstTabOncePerHour() throws Exception {
        screen.send("D2S_TVDeviceList#[" + device("B7H", MAC, "大厅", "1") + "]");
        screen.send("APP_DeviceDatas#[" + reading("B7H", MAC, 80) + "]");
        View page = screen.devices.h7Fragment.getView();
        // A tab other than the first is picked, so the hourly redraw has to switch back to the
        // first tab.
        page.findViewById(R.id.rb_wendu).performClick();
        AndroidHost.await(() -> screen.historyAsked.contains(MAC + " 温度"), 5000);
        // Lets the 3 s retry of the first chart pass, so its request is not mistaken for the
        // redraw's.
        AndroidHost.run(3500);

        screen.historyAsked.clear();
        // A server time line in a new hour makes the shown page redraw its first tab, which is 甲醛
        // on this page.
        screen.send("D2S_GetServerFullTime,2026,12,15,09,30,00,3");
        AndroidHost.await(() -> screen.historyAsked.contains(MAC + " 甲醛"), 5000);
        AndroidHost.run(500);
        // Exactly one request is made: the hidden pages ask for nothing.
        assertEquals(List.of(MAC + " 甲醛"), screen.historyAsked);
        assertTrue(((RadioButton) page.findViewById(R.id.rb_pa)).isChecked());
        assertEquals(List.of(0.02f, 0.05f, 0.08f), screen.devices.chartValues.subList(9, 12));

        screen.historyAsked.clear();
        // A minute later in the same hour must ask for nothing; one second is allowed for a
        // request to appear.
        screen.send("D2S_GetServerFullTime,2026,12,15,09,31,00,3");
        AndroidHost.run(1000);
        assertEquals(List.of(), screen.historyAsked);
    }
}
