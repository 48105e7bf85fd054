/*
 * Serves a bound box's ad media and takes the box to its main screen, so tests can check
 * downloads. The constructor brings up the HTTP peer with the check page and a /media/ handler,
 * then the TCP peer. media() registers a file body under its name and builds the matching JSON
 * entry, and sendMimes wraps such entries into one APP_MIME message sent over the peer. The start
 * methods wait on the lines the peer has received. close() must run so that the port and the peer
 * are freed for the next test.
 */
package com.elvovia.newvair;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AdFileManager;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's side of the ads and notices for a bound box: the check page, the media files over
 * HTTP (each fetch kept), and the TCP peer, which answers the box's connection with Hello as the
 * server does for a bound box.
 */
public class AdServer implements AutoCloseable {
    /**
     * Base URL of the media files. It uses the same host and port that httpServer binds, so the
     * app's downloads reach the /media/ handler below.
     */
    public static final String MEDIA = "http://" + AppInfo.host + ":" + AndroidHost.HTTP_PORT + "/media/";
    public final ServerPeer peer;
    /**
     * Copy-on-write because the server's handler threads add names while the test thread reads
     * them.
     */
    public final List<String> fetched = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer http;

    public AdServer() throws Exception {
        http = AndroidHost.serverUp();
        http.createContext("/media/", exchange -> {
            // The path after /media/ is the file name: /media/clip.mp4 gives clip.mp4, which is
            // both the key in files and the entry recorded in fetched, even for a file never
            // registered.
            String name = exchange.getRequestURI().getPath().substring("/media/".length());
            fetched.add(name);
            byte[] body = files.get(name);
            // A name not registered through media() gets 404 with an empty body.
            AndroidHost.reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        peer = new ServerPeer();
    }

    /** The main screen of a bound box, once it has asked for its media and notices. */
    public MainActivity startMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setFirstIn(app, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first wait is the longer one because the app must start and connect. Hello goes out
        // only after the connection line arrives, and the app then asks for both media and
        // notices.
        AndroidHost.await(() -> peer.got("TV_APP,3,D2S_TVConnection,"), 30000);
        peer.sendRaw("Hello");
        AndroidHost.await(() -> peer.got("TV_APP,3,APP_MIME,") && peer.got("TV_APP,3,APP_Notice,"), 10000);
        return activity;
    }

    /** The main screen with a video (lasting that many ms) and a picture downloaded from the server. */
    public MainActivity startWithMedia(String videoMillis) throws Exception {
        MainActivity activity = startMainScreen();
        sendMimes("大厅", media("clip.mp4", "video".getBytes(), "1"), media("pic.png", "picture".getBytes(), "1"));
        File video = new File(AdFileManager.getVideoDir() + "clip.mp4");
        File picture = new File(AdFileManager.getPictureDir() + "pic.png");
        // The bodies are "video" (5 bytes) and "picture" (7 bytes), so these two lengths mean both
        // downloads are complete.
        AndroidHost.await(() -> video.length() == 5 && picture.length() == 7, 10000);
        // The host's answer for the video, which Robolectric cannot decode: its duration.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, videoMillis);
        return activity;
    }

    /** One APP_MIME entry for a file served here: a video (FileType 0) or a picture (1). */
    public String media(String name, byte[] body, String isShow) throws Exception {
        files.put(name, body);
        StringBuilder md5 = new StringBuilder();
        // Lowercase hex of the MD5 digest, two digits per byte and 32 characters in all, taken
        // from the same body that the handler serves.
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02x", b));
        }
        // MIMEType is the name's extension with its dot, for example .mp4 for clip.mp4 and .png
        // for pic.png. FileType is 0 only for names ending in .mp4.
        return "{\"PathUrl\":\"" + MEDIA + name + "\",\"MIMEType\":\"" + name.substring(name.lastIndexOf('.'))
                + "\",\"MD5Str\":\"" + md5 + "\",\"FName\":\"" + name + "\",\"FileType\":\""
                + (name.endsWith(".mp4") ? "0" : "1") + "\",\"AppPosition\":\"1\",\"AppType\":\"0\",\"IsShow\":\"" + isShow + "\"}";
    }

    public void sendMimes(String title, String... entries) throws Exception {
        peer.send("APP_MIME#{\"AppTitle\":\"" + title + "\",\"AppMIME\":[" + String.join(",", entries) + "]}");
    }

    @Override
    public void close() throws Exception {
        // The carousel of this test ends with it.
        AppPreferences.setVideoPlay(RuntimeEnvironment.getApplication(), false);
        peer.close();
        http.stop(0);
    }
}
