/*
 * Covers two failure paths of ApkUpdater. When a package's MD5 differs from AppInfo.apkMd5,
 * verifyAndInstall only shows a toast, with no install intent and no exit. A download that cannot
 * connect posts -10 to the given handler, and a second start after that failure reports the same
 * way.
 */
package com.elvovia.newvair.mycode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.sdk.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    @Test
    public void aDownloadWhoseMd5IsNotTheServersIsNotInstalled() throws Exception {
        File apk = File.createTempFile("VAir", ".apk");
        // The file's text does not hash to the digest set in AppInfo.apkMd5 below, so verification
        // must fail.
        Files.write(apk.toPath(), "not the offered package".getBytes());
        AppInfo.apkMd5 = "0123456789abcdef0123456789abcdef";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ApkUpdater.verifyAndInstall(apk, activity);

        assertEquals("安装效验包失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AndroidHost.ExitTrap.status);
    }

    @Test
    public void aDownloadThatFailedCanBeStartedAgain() throws Exception {
        // Nothing is expected to answer on loopback port 1, so every connection attempt fails.
        AppInfo.apkUrl = "http://127.0.0.1:1/VAir.apk";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        for (int i = 0; i < 2; i++) {
            ApkUpdater.startDownload(new ProgressBar(activity), activity, handler);
            // The download thread is joined before the looper is idled, so its -10 message is
            // already queued when idle runs. The field may be null if no thread was started.
            Thread download = ApkUpdater.downloadThread;
            if (download != null) {
                download.join(10000);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One -10 per run shows that the second start was not blocked by the first failure.
        assertEquals(List.of(-10, -10), answers);
    }
}
