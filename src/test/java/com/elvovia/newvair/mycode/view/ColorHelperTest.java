/*
 * Checks which drawable ColorHelper sets as a TextView background for readings just inside and
 * just outside each band edge. The check uses the resource id Robolectric records for each
 * drawable. PM2.5 follows the same edges as its level text, while CO2 changes colour at 1500 and
 * 2500 instead of its text edges at 1000, 2000 and 5000.
 */
package com.elvovia.newvair.mycode.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elvovia.newvair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiConsumer;

/** The level backgrounds at the edges of their bands. */
@RunWith(RobolectricTestRunner.class)
public class ColorHelperTest {
    private final ColorHelper colors = new ColorHelper();
    /**
     * One view is reused for every reading. Each setter replaces the background, so each assertion
     * sees only the latest reading's drawable.
     */
    private final TextView level = new TextView(RuntimeEnvironment.getApplication());

    /**
     * The arguments alternate between a reading string and a drawable id. The reading is parsed as
     * a Float and also names the failing value in the assertion message.
     */
    private void backgrounds(BiConsumer<Float, TextView> set, Object... readingThenDrawable) {
        for (int i = 0; i < readingThenDrawable.length; i += 2) {
            set.accept(Float.valueOf((String) readingThenDrawable[i]), level);
            assertEquals((String) readingThenDrawable[i], readingThenDrawable[i + 1], shadowOf(level.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void pm25AndCo2() {
        backgrounds(colors::setPm25Background, "0", R.drawable.shape_pm25_you, "35", R.drawable.shape_pm25_you,
                "36", R.drawable.shape_pm25_liang, "75", R.drawable.shape_pm25_liang, "76", R.drawable.shape_pm25_qing,
                "115", R.drawable.shape_pm25_qing, "116", R.drawable.shape_pm25_zhong, "150", R.drawable.shape_pm25_zhong,
                "151", R.drawable.shape_pm25_zhongdu, "250", R.drawable.shape_pm25_zhongdu, "251", R.drawable.shape_pm25_yanzhong);
        // The CO2 setter takes an int, so the reading is truncated; none of the values here have a
        // fraction.
        backgrounds((v, tv) -> colors.setCo2Background(v.intValue(), tv), "1", R.drawable.shape_pm25_you, "1500", R.drawable.shape_pm25_you,
                "1501", R.drawable.shape_co2_hz, "2500", R.drawable.shape_co2_hz, "2501", R.drawable.shape_wendu_yanhan);
    }

    @Test
    public void temperatureAndHumidity() {
        backgrounds(colors::setTemperatureBackground, "-20.1", R.drawable.shape_wendu_kuhan, "-20", R.drawable.shape_wendu_yanhan,
                "-10", R.drawable.shape_wendu_zhonghan, "0", R.drawable.shape_wendu_weihan, "10", R.drawable.shape_wendu_liangshuang,
                "20", R.drawable.shape_wendu_wennuan, "25.9", R.drawable.shape_wendu_wennuan, "26", R.drawable.shape_wendu_weire,
                "33", R.drawable.shape_wendu_yanre, "37", R.drawable.shape_wendu_kure);
        // Humidity reuses drawables from the PM2.5 and temperature sets; for example, 19.9 gets
        // shape_pm25_zhong and 20 gets shape_wendu_weire.
        backgrounds(colors::setHumidityBackground, "19.9", R.drawable.shape_pm25_zhong, "20", R.drawable.shape_wendu_weire,
                "30", R.drawable.shape_pm25_liang, "40", R.drawable.shape_wendu_liangshuang, "56", R.drawable.shape_wendu_weihan,
                "67", R.drawable.shape_wendu_zhonghan, "79.9", R.drawable.shape_wendu_zhonghan, "80", R.drawable.shape_wendu_yanhan);
    }

    @Test
    public void tvocAndFormaldehydeInHundredths() {
        backgrounds(colors::setTvocBackground, "0.01", R.drawable.shape_wendu_liangshuang, "0.60", R.drawable.shape_wendu_liangshuang,
                "0.61", R.drawable.shape_pm25_liang, "2.00", R.drawable.shape_pm25_liang, "2.01", R.drawable.shape_pm25_zhong,
                "5.00", R.drawable.shape_pm25_zhong, "5.01", R.drawable.shape_pm25_zhongdu);
        // A formaldehyde reading of 0 gets the 优 background, even though the text test expects it
        // to read 符合标准.
        backgrounds(colors::setHchoBackground, "0", R.drawable.shape_pm25_you, "0.08", R.drawable.shape_pm25_you,
                "0.09", R.drawable.shape_pm25_liang, "0.30", R.drawable.shape_pm25_liang, "0.31", R.drawable.shape_pm25_zhong,
                "0.50", R.drawable.shape_pm25_zhong, "0.51", R.drawable.shape_pm25_zhongdu);
    }
}
