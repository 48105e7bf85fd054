/*
 * Runs as the application class in tests, doing the host's setup before the app's own onCreate and
 * then driving the app. onCreate first ends what a previous start left in static state, then sets
 * up the network, permissions and storage and binds TCPService, and only then calls
 * super.onCreate. The static services map is shared by service, runServices and unbindService and
 * holds one instance per service class name. await is the loop that tests wait in: it advances the
 * main looper by the real time passed, then creates, starts or destroys the services that the app
 * asked for. The nested shadows take effect through robolectric.properties.
 */
package com.elvovia.newvair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AdFileManager;
import com.elvovia.newvair.mycode.widget.MarqueeView;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.crypto.DeviceHistoryFetcher;
import com.elvovia.newvair.sdk.display.NetworkUtil;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.listener.ConnectionMonitor;
import com.elvovia.newvair.sdk.service.SocketService;
import com.elvovia.newvair.sdk.service.TCPService;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The part of the Android host that Robolectric leaves out, run before App.onCreate as Android
 * would (robolectric.properties names this class as the application): no touch screen, Wi-Fi up,
 * storage mounted, the manifest's permissions granted, the app's data folder made, the service that App binds
 * created and connected; while the main looper runs (await), in step with real time, the services
 * that the app starts are created and started, and stopped ones destroyed. A broadcast carries its
 * intent as it was when sent, as on Android. Also an HTTP peer on the port that the tests'
 * airdevice.* properties name.
 */
public class AndroidHost extends App {
    /**
     * The port that httpServer binds. AdServer builds its media URLs from it.
     */
    public static final int HTTP_PORT = 18090;
    /**
     * Running services keyed by class name. The map is static so that a new onCreate can destroy
     * the instances of the previous start.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * Keeps growing across every start in the JVM, so each onStartCommand gets a new id, 1 for the
     * first.
     */
    private static int startId;

    /** The app's System.exit ends the app's thread, not the test JVM; the status is kept. */
    public static class ExitTrap extends SecurityManager {
        /**
         * Null until the app calls System.exit. onCreate resets it, and tests read it after a
         * crash.
         */
        public static volatile Integer status;

        /**
         * Left empty so that installing this manager allows everything except the exits caught
         * below.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int code) {
            boolean byTheApp = false;
            // Scans the whole stack. The exit counts as the app's if any frame is in the app's
            // package outside this host class, so exits that only the test runner or the JVM make
            // go through.
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                byTheApp |= frame.getClassName().startsWith("com.elvovia.newvair.")
                        && !frame.getClassName().startsWith(AndroidHost.class.getName());
            }
            if (byTheApp) {
                status = code;
                // Throwing stops the exit and unwinds the calling thread instead, so the JVM keeps
                // running while the code stays in status.
                throw new SecurityException("System.exit(" + code + ")");
            }
        }
    }

    /**
     * SystemClock.sleep off the main thread sleeps for real, as on a device; Robolectric's own
     * moves the main looper's clock instead, so the app's 10 ms and 30 s loops would run its
     * timers ahead of real time. robolectric.properties names this shadow.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main looper the paused clock must move forward, or a message posted with a
            // delay there would never come due.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that the caller can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * A SurfaceView's surface as the host gives it: created after the view is attached, and a
     * canvas of the view's size to draw on. The last frame posted is kept for the screen (frame).
     * It extends Robolectric's video view so that VideoView, a SurfaceView, keeps that shadow
     * (Videos). robolectric.properties names both.
     */
    @Implements(SurfaceView.class)
    public static class Surfaces extends ShadowVideoView {
        @RealObject
        private SurfaceView view;
        /**
         * Bitmap behind the canvas from the last lockCanvas. It becomes frame only when that
         * canvas is posted.
         */
        private Bitmap drawing;
        /**
         * Volatile because it is written where the app draws and read from the test thread by
         * AppRunner.
         */
        public volatile Bitmap frame;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // At least 1x1 because createBitmap rejects a zero size, which a view not yet laid
                // out has.
                drawing = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                return new Canvas(drawing);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Replaces the whole frame. A canvas that is locked but never posted leaves the
                // previous frame in place.
                frame = drawing;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Posted rather than called at once, so surfaceCreated runs on the view's looper after
            // the attach has returned.
            view.post(() -> {
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            });
        }
    }

    /**
     * Has no members of its own. It only registers the same surface shadow for VideoView.
     */
    @Implements(VideoView.class)
    public static class Videos extends Surfaces {
    }

    @Override
    public void onCreate() {
        // Cleared first so that an exit status from an earlier start cannot pass for this one.
        ExitTrap.status = null;
        // A TV box has no touch screen: the remote's keys move the focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        System.setSecurityManager(new ExitTrap());
        // A new process: the last one's services, looper threads (their timers would share the
        // app's static counts), receivers and requests to start or stop services end, and the
        // app's singletons start empty.
        List<Looper> earlier = new ArrayList<>(ShadowLooper.getAllLoopers());
        earlier.remove(Looper.getMainLooper());
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        shadowOf(this).clearRegisteredReceivers();
        shadowOf(this).clearStartedServices();
        // Each call takes one stop request off the queue, so the loop ends with the queue empty.
        while (shadowOf(this).getNextStoppedService() != null) {
            // a stop of the last process's service would end this one's of the same class
        }
        DeviceDataStore.getInstance().listeners.clear();
        TcpClient.getInstance().closeConnection();
        try {
            // Private static fields are reset by reflection. A renamed or retyped field makes the
            // start fail with IllegalStateException.
            Field listeners = ConnectionMonitor.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
            Field retryCount = SocketService.class.getDeclaredField("retryCount");
            retryCount.setAccessible(true);
            retryCount.setInt(null, 0);
            // The ad folders, lists and whitelist, and the notice ticker.
            for (String name : new String[] {"videoDir", "pictureDir", "primaryList", "secondaryList"}) {
                Field field = AdFileManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field whitelist = AdFileManager.class.getDeclaredField("md5Whitelist");
            whitelist.setAccessible(true);
            ((List<?>) whitelist.get(null)).clear();
            Field ticker = MarqueeView.class.getDeclaredField("instance");
            ticker.setAccessible(true);
            ticker.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The same connected Wi-Fi info is set both as the Wi-Fi entry and as the active network,
        // so either lookup finds it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        try {
            // Grants exactly the permissions that the manifest requests, as read back from the
            // package info.
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's own data folder, which a device has from the install on.
        new File("/data" + Environment.getDataDirectory().getAbsolutePath(), getPackageName()).mkdirs();
        // Created and put in the map before super.onCreate, because App binds to TCPService there
        // and must get this instance's binder.
        Service tcpService = service(TCPService.class.getName());
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, TCPService.class), tcpService.onBind(null));
        super.onCreate();
        // Only the loopers that existed before this start are quit, now that the new app has
        // started.
        for (Looper looper : earlier) {
            looper.quit();
        }
        // The HTTP clients start empty too (their classes need the App set up first).
        try {
            // Every AsyncHttpClient field of these two classes is cleared, whatever its name.
            for (Class<?> owner : new Class<?>[] {NetworkUtil.class, DeviceHistoryFetcher.class}) {
                for (Field client : owner.getDeclaredFields()) {
                    if (client.getType() == AsyncHttpClient.class) {
                        client.setAccessible(true);
                        client.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A crash is printed before the app's handler ends the app.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crashHandler.uncaughtException(thread, e);
        });
    }

    /** The running service of that class, created on first use. */
    public static Service service(String name) {
        // Keyed by class name, so there is one instance per class, and repeated starts reach the
        // same service.
        Service service = services.get(name);
        if (service == null) {
            Context app = RuntimeEnvironment.getApplication();
            // Each service gets its own wrapper around the application's base context. A copy of
            // the intent is taken at send time, so later changes the sender makes never reach
            // receivers.
            Context base = new ContextWrapper(((Application) app).getBaseContext()) {
                @Override
                public void sendBroadcast(Intent intent) {
                    super.sendBroadcast(new Intent(intent));
                }
            };
            try {
                service = (Service) Class.forName(name).getDeclaredConstructor().newInstance();
                // attachBaseContext is protected, so it is called through reflection before
                // onCreate, as the framework attaches a service.
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, base);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // onCreate runs once per instance, before any onStartCommand reaches it.
            service.onCreate();
            services.put(name, service);
        }
        return service;
    }

    /** As on Android, the service that the app bound ends once the app unbinds it. */
    @Override
    public void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        // Only TCPService is ended, because it is the one service that this host binds. Removing
        // it also means the next service() call creates a new one.
        Service bound = services.remove(TCPService.class.getName());
        if (bound != null) {
            bound.onDestroy();
        }
    }

    /** Creates and starts the services that the app started, and destroys the stopped ones. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each start goes to the one instance of its class, created when first needed, so a second
        // start calls onStartCommand again on the same service.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
        }
        // Stops run after starts, so a service started and stopped in the same pass is created,
        // started and then destroyed.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a class that is not running is taken off the queue and ignored.
            Service service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
    }

    public static HttpServer httpServer() throws IOException {
        // Bound to AppInfo.host with the default backlog. With no executor set, the server runs
        // handlers on its own default one.
        HttpServer server = HttpServer.create(new InetSocketAddress(AppInfo.host, HTTP_PORT), 0);
        server.start();
        return server;
    }

    /** The HTTP peer with the reachability page that the app checks answering, as a server that is up. */
    public static HttpServer serverUp() throws IOException {
        HttpServer server = httpServer();
        // Any request under this path gets 200 with the body "ok".
        server.createContext("/TVAppConnect.html", exchange -> reply(exchange, 200, "ok".getBytes()));
        return server;
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // The length is the body's. With HttpServer a length of 0 selects chunked encoding, which
        // for an empty body only sends the end of the body.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        // Closing the exchange ends the response, so the client stops waiting for more.
        exchange.close();
    }

    /**
     * Starts MainActivity, then waits until the splash that it shows from a looper thread of its
     * own is up: a test that ended while that thread was still showing it would leave Robolectric's
     * reset waiting on that looper for good.
     */
    public static ActivityController<MainActivity> startMain(Intent intent, Bundle state) throws InterruptedException {
        // Counted beforehand, so that only a dialog shown by this start meets the condition.
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent);
        main = state == null ? main.setup() : main.setup(state);
        // The latest dialog must also still be showing, since it could already have been
        // dismissed.
        await(() -> ShadowDialog.getShownDialogs().size() > shown && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return main;
    }

    /**
     * Runs the main looper, its clock in step with real time, and the started services until the
     * condition holds, failing after the timeout.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // last holds the time of the previous pass, so each idleFor advances the looper by the
        // real time passed: about 20 ms of sleep plus the work of the pass.
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        // The condition is tested first, so a condition already true returns without running the
        // looper or the services.
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            runServices();
            // A short real pause lets the app's other threads and the HTTP and TCP peers make
            // progress between passes.
            Thread.sleep(20);
        }
    }

    /** Runs the app for that long. */
    public static void run(long millis) throws InterruptedException {
        // The timeout is one second past the run, so only a loop that stalls fails: run(500)
        // allows up to 1500 ms.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end, millis + 1000);
    }
}
