package com.elvovia.newvair.mycode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    @Test
    public void aDownloadWhoseMd5IsNotTheServersIsNotInstalled() throws Exception {
        File apk = File.createTempFile("VAir", ".apk");
        Files.write(apk.toPath(), "not the offered package".getBytes());
        AppInfo.language = "0123456789abcdef0123456789abcdef";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ApkUpdater.verifyAndInstall(apk, activity);

        assertEquals("安装效验包失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AndroidHost.ExitTrap.status);
    }
}
