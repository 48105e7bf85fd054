/*
 * Runs MainActivity under Robolectric against a ServerPeer over TCP and an HTTP server, and gives
 * tests the steps they need. A test can send a server line and wait until the app has handled it,
 * press remote keys, advance the timers, and check the lines the box sent. The constructor opens
 * both peers, start() builds the activity and waits for the connection and the list request, and
 * close() stops both peers. start() must run before send, key or later. send knows a line is
 * handled because a store listener, registered in start() after the app's own listeners, counts
 * every notice.
 */
package com.elvovia.newvair.mycode.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.ServerPeer;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The main screen of a bound box, started against a server peer (TCP) and an HTTP peer that
 * answers the reachability check and the hourly history (three hours, newest first).
 */
public class MainScreen implements AutoCloseable {
    /** "mac type" of each history request, decrypted as the server reads it. */
    public final List<String> historyAsked = new CopyOnWriteArrayList<>();
    public final ServerPeer server;
    public final HttpServer http;
    /**
     * Kept so a test can drive the activity's lifecycle, for example pause, stop and destroy.
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /**
     * Set by start(); it is null before that.
     */
    public DeviceListFragment devices;
    /** Counts the store's notices of the lines that the device jobs read, heard after the app's own listeners. */
    private final AtomicInteger heard = new AtomicInteger();

    public MainScreen() throws Exception {
        http = AndroidHost.serverUp();
        // Answers every history request with the same three hourly rows, hour 11 first. Each row's
        // format fills hour, PM2.5, outdoor PM2.5, the whole part of the temperature, humidity,
        // CO2, and the TVOC and formaldehyde digits.
        http.createContext("/app_DeviceHistoryData_Hour", exchange -> {
            // For example, String.format(row, 11, 40, 90, 24, 50, 900, 5, 8) gives 温度 24.5, TVOC
            // 0.5 and 甲醛 0.08, the hour-11 values HistoryChartTest expects.
            String row = "{\"年份\":2026,\"月份\":12,\"日\":15,\"小时\":%d,\"检测PM2.5\":%d,\"室外PM2.5\":%d,"
                    + "\"温度\":%d.5,\"湿度\":%d,\"CO2\":%d,\"TVOC\":0.%d,\"甲醛\":0.0%d}";
            try {
                // Recorded before the reply, so a test waiting on historyAsked sees the request
                // before the answer can be drawn.
                historyAsked.add(ask(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                // The handler cannot throw checked exceptions other than IOException, so a query
                // that fails to decrypt fails the exchange unchecked.
                throw new IllegalStateException(e);
            }
            String body = "{\"设备数据\":[" + String.format(row, 11, 40, 90, 24, 50, 900, 5, 8) + ","
                    + String.format(row, 10, 30, 60, 22, 45, 700, 3, 5) + ","
                    + String.format(row, 9, 20, 30, 20, 40, 500, 1, 2) + "]}";
            AndroidHost.reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server = new ServerPeer();
    }

    private static String ask(String query) throws Exception {
        // Reads the para value as the server does: URL-decode it, Base64-decode it with the MIME
        // decoder (which skips line breaks), then decrypt it with AES/CBC and PKCS5 padding into a
        // JSON object.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                new IvParameterSpec("0392039203920300".getBytes()));
        // Assumes the raw query begins with "para=": substring drops that many characters without
        // checking them.
        String para = URLDecoder.decode(query.substring("para=".length()), "utf-8");
        JSONObject json = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(para)), StandardCharsets.UTF_8));
        // Returns "mac type", for example "000000000001 甲醛", the form the tests look for.
        return json.getString("DeviceMac") + " " + json.getString("DataType");
    }

    /** A device-list entry. */
    public static String device(String type, String mac, String name, String online) {
        // Built by concatenation, so the values must not contain quotes or backslashes. QR is a
        // fixed prefix plus the MAC, and DeviceListFragmentTest rebuilds it for its QR check.
        return "{\"DeviceType\":\"" + type + "\",\"DeviceName\":\"" + name + "\",\"DeviceMac\":\"" + mac
                + "\",\"IsOnLine\":\"" + online + "\",\"QR\":\"http://qr.invalid/" + mac + "\"}";
    }

    /** Live readings of a device. */
    public static String reading(String type, String mac, int pm25) {
        // Only PM25 varies. The other values are fixed, such as AQIPM25 80 and AQIData 105 for the
        // outdoor value, and PA 0.06 for the B7H rating.
        return "{\"DeviceType\":\"" + type + "\",\"DeviceMac\":\"" + mac + "\",\"PM25\":\"" + pm25
                + "\",\"PA\":\"0.06\",\"TVOC\":\"0.45\",\"CO2\":\"1600\",\"Temperature\":\"23.5\",\"Humidity\":\"45\","
                + "\"AQIPM25\":\"80\",\"AQIData\":\"105\",\"AvgPM25\":\"30\",\"AvgCO2\":\"800\"}";
    }

    /** Starts the app on its main screen and lets the server say Hello, which asks for the lists. */
    public MainScreen start() throws Exception {
        // Cleared so the app skips the page that MacInputFragmentTest starts on.
        AppPreferences.setFirstIn(RuntimeEnvironment.getApplication(), false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Read after setup(), once the main fragment and its device fragment exist.
        devices = activity.mainFragment.deviceFragment;
        // MainFragment asks for the focus on its device tab before its views are attached, when
        // Robolectric still reports touch mode, so the request is refused there: ask again.
        activity.mainFragment.focusDeviceTab();
        // Waits up to 20 s for the box to connect and send its first line.
        AndroidHost.await(() -> server.connected() && !server.received.isEmpty(), 20000);
        DeviceDataStore store = DeviceDataStore.getInstance();
        // Registered after the app's listeners, so each count is taken once the app's own
        // listeners have already been told about that notice.
        store.addListener(store.new DataListener() {
            public void onDeviceListChanged() { heard.incrementAndGet(); }
            public void onManualListChanged() { heard.incrementAndGet(); }
            public void onDeviceHistoryChanged() { heard.incrementAndGet(); }
            public void onOnlineDataChanged() { heard.incrementAndGet(); }
            public void onWeatherChanged() { heard.incrementAndGet(); }
            public void onDateTimeChanged() { heard.incrementAndGet(); }
        });
        // Sent raw. The box answers by asking for the device list, which the await below waits
        // for.
        server.sendRaw("Hello");
        AndroidHost.await(() -> server.got("TV_APP,3,APP_TVDeviceList,"), 10000);
        return this;
    }

    /** True once the box has sent that command with that last argument. */
    public boolean asked(String command, String last) {
        // Matches only the command and the last argument; the arguments in between are ignored.
        return server.received.stream().anyMatch(line -> line.startsWith("TV_APP,3," + command + ",") && line.endsWith("," + last));
    }

    /** Presses and releases a key of the remote. */
    public void key(int keyCode) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Gives focus and page changes 300 ms to settle.
        AndroidHost.run(300);
    }

    /** Runs the app's timers that far ahead. */
    public void later(int seconds) throws Exception {
        // idleFor moves the main looper's clock forward and runs whatever falls due, so 30 s makes
        // one carousel step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AndroidHost.run(500);
    }

    /** Sends a line (a device list, readings, weather or the time) and runs the app until it has been handled. */
    public void send(String line) throws Exception {
        // Read before sending, so any later notice counts. A line that raises no store notice
        // waits the full 5 s.
        int before = heard.get();
        server.send(line);
        AndroidHost.await(() -> heard.get() > before, 5000);
        // A further 300 ms for the views to update after the notice.
        AndroidHost.run(300);
    }

    @Override
    public void close() throws Exception {
        // Stops both peers opened by the constructor, whether or not start() ran.
        server.close();
        http.stop(0);
    }
}
