/*
 * Robolectric tests of the progress dialog helper, the notice ticker and two chart views. Each
 * test gets a fresh activity from screen(). secondScreen() first builds the dialog helper and
 * ticker on an activity and then destroys it, so the later asserts show that getInstance on a new
 * activity yields objects tied to the new activity, not the destroyed one. Idling the main looper
 * lets posted UI work run before the next step or assert.
 */
package com.elvovia.newvair.mycode.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvovia.newvair.mycode.input.ProgressDialogHelper;
import com.elvovia.newvair.mycode.widget.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The progress dialog and notice ticker on the screen that asks for them; the spare charts with no data. */
@RunWith(RobolectricTestRunner.class)
public class ScreenViewsTest {

    /** A screen that was closed, then a new one. */
    private static Activity secondScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ProgressDialogHelper.getInstance(first.get());
        MarqueeView.getInstance(first.get());
        // The activity is destroyed only after both getInstance calls, so anything kept from it
        // belongs to a dead activity when the second one is built.
        first.pause().stop().destroy();
        return screen();
    }

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void twoMessagesCloseAfterTwoDismissesSentTogether() {
        ProgressDialogHelper helper = ProgressDialogHelper.getInstance(screen());
        helper.showMessage("1");
        shadowOf(Looper.getMainLooper()).idle();
        helper.showMessage("2");
        shadowOf(Looper.getMainLooper()).idle();
        // Both dismisses are issued before the looper idles, so they are handled together; after
        // the idle the helper must report that no dialog is showing, even though two messages were
        // shown.
        helper.dismiss();
        helper.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.isShowing());
    }

    @Test
    public void aNewScreensMessageAndTickerAreBuiltOnIt() {
        Activity screen = secondScreen();
        ProgressDialogHelper.getInstance(screen).showMessage("loading");
        shadowOf(Looper.getMainLooper()).idle();
        // A Dialog wraps its activity in a themed context, so the dialog's base context is what
        // gets compared with the new activity.
        assertSame(screen, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertSame(screen, MarqueeView.getInstance(screen).getContext());
    }

    private static void draw(View chart) {
        // A fixed 400x200 layout and a bitmap of the same size give the chart real bounds to draw
        // in; these tests have no assert and pass as long as draw throws nothing while the chart
        // has no data.
        chart.layout(0, 0, 400, 200);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theTextChartDrawsNothingBeforeItHasData() {
        draw(new LineGraphicView_text(screen(), null));
    }

    @Test
    public void theMyTextChartDrawsNothingBeforeItHasData() {
        draw(new LineGraphicView_mytext(screen(), null));
    }
}
