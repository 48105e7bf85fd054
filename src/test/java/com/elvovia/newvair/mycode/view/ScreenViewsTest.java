package com.elvovia.newvair.mycode.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The spare charts with no data. */
@RunWith(RobolectricTestRunner.class)
public class ScreenViewsTest {

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void draw(View chart) {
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
