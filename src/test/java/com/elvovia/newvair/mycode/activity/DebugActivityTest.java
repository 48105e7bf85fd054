/*
 * Builds DebugActivity with Robolectric and clicks its four buttons in one test. clean deletes a
 * file planted in the cache folder and shows a completion toast. hasSD writes the SD-card result
 * into tv_sdcard. getmac fills tv_macstr with wireless MAC, wired MAC and serial entries. load
 * starts MainActivity and finishes the debug screen.
 */
package com.elvovia.newvair.mycode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elvovia.newvair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The hidden debug screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void eachButtonDoesItsJob() throws Exception {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        File cached = new File(activity.getCacheDir(), "old.tmp");
        // This plants a file so clean has something to delete. assertTrue fails if the file
        // already existed.
        assertTrue(cached.createNewFile());

        activity.findViewById(R.id.button_clean).performClick();
        assertFalse(cached.exists());
        assertEquals("数据清除完成", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.button_hasSD).performClick();
        assertEquals("\t检测到SD卡", ((TextView) activity.findViewById(R.id.tv_sdcard)).getText().toString());

        activity.findViewById(R.id.button_getmac).performClick();
        // Both MAC values may be empty (.*), but the serial needs at least one character (.+).
        assertTrue(((TextView) activity.findViewById(R.id.tv_macstr)).getText().toString()
                .matches("\t无线MAC地址：.*\t有线MAC地址：.*\t设备序列号：.+"));

        activity.findViewById(R.id.button_load).performClick();
        // getNextStartedActivity reads the intent that Robolectric recorded, without launching
        // anything.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
