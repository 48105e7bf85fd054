/*
 * Runs DeviceHistoryFetcher.fetch against a local HTTP context. The context records each decoded
 * para and replies with the current status and body. The tests decrypt the recorded para with
 * AES/CBC to check the request JSON, and count the attempts when the server answers 500. They also
 * check that a failing status and a body without the data key both end in onError with result "0",
 * with onSuccess never called.
 */
package com.elvovia.newvair.sdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.elvovia.newvair.AndroidHost;
import com.elvovia.newvair.sdk.listener.HistoryListener;
import com.elvovia.newvair.sdk.module.HistoryLine;
import com.elvovia.newvair.sdk.module.HistoryLineError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryFetcherTest {
    private HttpServer server;
    private final List<String> paras = new ArrayList<>();
    /**
     * status and body are read when each reply is made, so a test changes them before calling
     * fetch.
     */
    private int status = 200;
    private String body = "{\"设备数据\":[{\"设备地址\":\"112233445566\",\"年份\":2026,\"月份\":12,"
            + "\"日\":15,\"小时\":9,\"检测PM2.5\":35,\"室外PM2.5\":80,\"温度\":22.5}]}";
    /**
     * Set only by the listener; null means that callback has not been called yet.
     */
    private List<HistoryLine> lines;
    private HistoryLineError error;
    private FragmentActivity activity;

    private final HistoryListener listener = new HistoryListener() {
        public void onSuccess(List<HistoryLine> historys) {
            lines = historys;
        }

        public void onError(HistoryLineError e) {
            error = e;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.httpServer();
        server.createContext("/app_DeviceHistoryData_Hour", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Everything after the "para=" prefix is URL-decoded; this turns encoded line breaks
            // back into the "\n" that the first test looks for.
            paras.add(URLDecoder.decode(query.substring("para=".length()), "utf-8"));
            AndroidHost.reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
        });
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String decrypt(String para) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                new IvParameterSpec("0392039203920300".getBytes()));
        // The MIME decoder skips the line breaks inside the Base64 text, which the basic decoder
        // would reject.
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(para)), StandardCharsets.UTF_8);
    }

    @Test
    public void requestDecryptsToItsJsonAndTheAnswerReachesOnSuccess() throws Exception {
        DeviceHistoryFetcher.fetch(activity, "112233445566", "温度", listener);
        // fetch answers asynchronously, so the test polls for up to 10 s until onSuccess has
        // stored the list.
        AndroidHost.await(() -> lines != null, 10000);

        assertTrue(paras.get(0).contains("\n"));   // a 64-byte ciphertext wraps its Base64 line
        assertEquals("{\"DeviceMac\":\"112233445566\",\"DataType\":\"温度\"}", decrypt(paras.get(0)));
        assertEquals(1, lines.size());
        // 35 is the 检测PM2.5 value of the single row in the default body.
        assertEquals(35, lines.get(0).getPm25());
    }

    @Test
    public void aFailedRequestIsTriedThreeTimesThenReachesOnError() throws Exception {
        status = 500;
        DeviceHistoryFetcher.fetch(activity, "112233445566", "CO2", listener);
        AndroidHost.await(() -> error != null, 20000);

        // Three recorded paras mean three HTTP requests were made for one fetch call before
        // onError.
        assertEquals(3, paras.size());
        assertEquals("0", error.getResult());
        assertEquals(null, lines);
    }

    @Test
    public void anAnswerWithoutTheDataReachesOnError() throws Exception {
        // This body parses as JSON but has no 设备数据 key.
        body = "{}";
        DeviceHistoryFetcher.fetch(activity, "112233445566", "CO2", listener);
        AndroidHost.await(() -> error != null, 10000);

        assertEquals("0", error.getResult());
        assertEquals(null, lines);
    }
}
