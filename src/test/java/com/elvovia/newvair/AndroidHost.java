package com.elvovia.newvair;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.elvovia.newvair.mycode.region.db.RegionDbHelper;
import com.elvovia.newvair.sdk.service.TCPService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * The part of the Android host that Robolectric leaves out, run before App.onCreate as Android
 * would (robolectric.properties names this class as the application): it mounts the storage, makes
 * the app's data folder, and creates and connects the service that App binds. Also an HTTP peer on the port that the tests'
 * airdevice.* properties name, and a wait that runs the main looper meanwhile.
 */
public class AndroidHost extends App {
    public static final int HTTP_PORT = 18090;

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's own data folder, which a device has from the install on.
        new File(RegionDbHelper.dataDbDir).mkdirs();
        ServiceController<TCPService> tcpService = Robolectric.buildService(TCPService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, TCPService.class), tcpService.get().onBind(null));
        tcpService.create();
        super.onCreate();
    }

    public static HttpServer httpServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        server.start();
        return server;
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
