/*
 * Starts the main screen through AdServer and sends an APP_MIME reply listing a clip and a
 * picture, each flagged "1". It waits until the files in AdFileManager's video and picture folders
 * reach the served sizes. The tests then check the bytes and that both ad pages have something to
 * play. They also check that a second listing downloads each file only once in total, according to
 * AdServer.fetched, and that collectFiles adds nothing for a path it cannot list. A listing that
 * flags the clip "0" and drops the picture leaves both pages with nothing to play.
 */
package com.elvovia.newvair.mycode.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.newvair.AdServer;
import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AdFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The APP_MIME reply's media as the device list takes it (processMedia): downloaded through
 * MediaHelper and the media loader into the video and picture folders, and played only while the
 * server shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediaTest {
    /**
     * Small known payloads make the size check and the byte checks exact.
     */
    private final byte[] clip = "video".getBytes();
    private final byte[] pic = "picture".getBytes();
    private AdServer server;
    private MainActivity activity;
    private File video;
    private File picture;

    @Before
    public void start() throws Exception {
        server = new AdServer();
        activity = server.startMainScreen();
        // The paths are built by plain concatenation, so the folder strings have to end with a
        // separator.
        video = new File(AdFileManager.getVideoDir() + "clip.mp4");
        picture = new File(AdFileManager.getPictureDir() + "pic.png");
        server.sendMimes("大厅", server.media("clip.mp4", clip, "1"), server.media("pic.png", pic, "1"));
        // A matching length marks a finished download, because a partly written file is shorter.
        AndroidHost.await(() -> video.length() == clip.length && picture.length() == pic.length, 10000);
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    private <T> T page(String tag) {
        // The cast is unchecked: the caller picks T, and a wrong choice fails only where the
        // result is used.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theListedVideoAndPictureAreSavedInTheirFoldersAndPlayed() throws Exception {
        assertArrayEquals(clip, Files.readAllBytes(video.toPath()));
        assertArrayEquals(pic, Files.readAllBytes(picture.toPath()));
        assertTrue(this.<VideoFragment>page("videofragment").hasVideos());
        assertTrue(this.<PictureFragment>page("picturefragment").hasPictures());
    }

    @Test
    public void onlyTheFilesNotAlreadyThereAreFetched() throws Exception {
        server.sendMimes("大厅", server.media("clip.mp4", clip, "1"), server.media("pic.png", pic, "1"),
                server.media("new.jpg", "new picture".getBytes(), "1"));
        File added = new File(AdFileManager.getPictureDir() + "new.jpg");
        AndroidHost.await(added::exists, 10000);
        // Once new.jpg exists, 500 ms more gives any other download time to show up in fetched.
        AndroidHost.run(500);

        String[] fetched = server.fetched.toArray(new String[0]);
        Arrays.sort(fetched);
        // After sorting, fetched must be exactly these three names, each downloaded once, either
        // in the setup or for new.jpg.
        assertEquals(Arrays.asList("clip.mp4", "new.jpg", "pic.png"), Arrays.asList(fetched));
    }

    /** Here a plain file stands for a folder that cannot be listed. */
    @Test
    public void aFolderThatCannotBeListedAddsNoFiles() {
        List<String> names = new ArrayList<>();
        // video is a regular file, so listing it as a folder fails. names must stay empty without
        // an exception.
        AdFileManager.collectFiles(new ArrayList<>(), names, video.getPath());
        assertEquals(List.of(), names);
    }

    @Test
    public void filesTheServerNoLongerShowsAreNotPlayed() throws Exception {
        // The clip is listed with flag "0", and the picture is not listed at all.
        server.sendMimes("大厅", server.media("clip.mp4", clip, "0"));
        // 1 s lets the reply be handled before the pages are checked.
        AndroidHost.run(1000);

        assertFalse(this.<VideoFragment>page("videofragment").hasVideos());
        assertFalse(this.<PictureFragment>page("picturefragment").hasPictures());
    }
}
