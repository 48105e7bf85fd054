package com.elvovia.newvair.mycode.adapter;

import static org.junit.Assert.assertArrayEquals;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.mycode.util.AdFileManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {
    private HttpServer server;
    private final byte[] video = "video bytes".getBytes();
    private final byte[] picture = "picture bytes".getBytes();

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.httpServer();
        server.createContext("/media/", exchange -> AndroidHost.reply(exchange, 200,
                exchange.getRequestURI().getPath().endsWith(".mp4") ? video : picture));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadedVideoAndPictureAreSavedInTheirAdFolders() throws Exception {
        String base = "http://127.0.0.1:" + AndroidHost.HTTP_PORT + "/media/";
        MediaHelper.downloadMedia(base + "clip.mp4", "MD5A", new ArrayList<>(), new ArrayList<>());
        MediaHelper.downloadMedia(base + "pic.png", "MD5B", new ArrayList<>(), new ArrayList<>());
        File savedVideo = new File(AdFileManager.getVideoDir() + "clip.mp4");
        File savedPicture = new File(AdFileManager.getPictureDir() + "pic.png");
        AndroidHost.await(() -> savedVideo.length() == video.length && savedPicture.length() == picture.length, 10000);

        assertArrayEquals(video, Files.readAllBytes(savedVideo.toPath()));
        assertArrayEquals(picture, Files.readAllBytes(savedPicture.toPath()));
    }
}
