/*
 * Keeps a TCP link monitored and alive from three looper threads. onCreate starts the heartbeat
 * thread, whose repeating timer advances AppInfo.idleSeconds each second and sends a heartbeat
 * through CommandDispatcher when the count reaches the timeout. startMonitoring adds a handler
 * thread that hosts monitorHandler, and a check thread whose timer, every 5 s, asks NetworkUtil to
 * report server reachability to monitorHandler and measures received traffic. monitorHandler
 * closes the client when there is no network, and broadcasts the state on the connection-monitor
 * action when the network is up but TCP is not. Speed and state go to HandlerHolder's handler, and
 * onDestroy clears running and quits all three loopers.
 */
package com.elvovia.newvair.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.display.CountdownTimer;
import com.elvovia.newvair.sdk.display.NetworkUtil;

public class TCPService extends Service {
    private IBinder binder = new TcpBinder();
    private boolean running = true;

    /**
     * Volatile because it is assigned on the handler thread and read by the check timer; while it
     * is still null, checkServer skips the check.
     */
    private volatile Handler monitorHandler;
    /**
     * Length of one check-timer round; it is set back to 60 s each time a round restarts.
     */
    private long checkIntervalMs = 60_000L;
    Looper handlerLooper, checkLooper, heartbeatLooper;

    private TcpClient socketManager;
    private Thread heartbeatThread;
    Intent intent;
    private final int retryLimit = 5;

    /**
     * Snapshot of device-wide received bytes; each measureTraffic call takes the difference from
     * it and then replaces it.
     */
    private long lastRxBytes = TrafficStats.getTotalRxBytes();
    /**
     * Stays -1 until the first check result arrives; after that it holds the last Integer result
     * from NetworkUtil.
     */
    private int networkState = -1;

    /**
     * Posts what = 1 with the speed boxed as a Float in obj and the state in arg1; nothing is sent
     * while HandlerHolder has no handler.
     */
    private void sendSpeed(float value, int connectionState) {

        Handler handler = HandlerHolder.getInstance().getHandler();

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = value;
            msg.arg1 = connectionState;
            handler.sendMessage(msg);

        }
    }

    private void setNetworkState(int state) {
        networkState = state;
    }

    private void checkServer(Handler handler) {
        if (handler != null) {
            NetworkUtil.checkServerConnection(handler);
        }
    }

    /**
     * A speed of -1 is sent in place of a measured value.
     */
    private void reportNoNetwork(int state) {
        sendSpeed(-1, state);
    }


    private void startNetworkCheck() {
        new CountdownTimer(checkIntervalMs, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks after onDestroy do nothing, and onFinish likewise stops starting new
                // rounds.
                if (!running) return;
                Logger.log( "sampleco: =======check===network====");

                checkServer(monitorHandler);
                measureTraffic();
            }

            @Override
            public void onFinish() {
                if (running) {
                    checkIntervalMs = 60_000L;
                    start();
                }
            }
        }.start();
    }

    private void startHandlerThread() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (running) {
                    if (handlerLooper != null) {
                        handlerLooper.quit();
                        handlerLooper = null;
                    }

                    prepareHandler();
                    Looper.loop();
                }
            }
        }.start();
    }


    private void prepareHandler() {
        Looper.prepare();
        handlerLooper = Looper.myLooper();
        monitorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A missing or non-Integer payload counts as -1, the same as no network.
                int result = (msg.obj instanceof Integer) ? ((Integer) msg.obj).intValue() : -1;

                if (result == -1 || result == 0) {

                    setNetworkState(result);
                    reportNoNetwork(getNetworkState());

                    Logger.log( "sampleco: -------检测到当前没有网络,10秒后再次检查-----result:" + result);
                    socketManager.closeConnection();
                    // The sleep blocks the handler thread, so later check results wait behind it
                    // for 10 s.
                    SystemClock.sleep(10_000);

                } else {
                    Logger.log( "sampleco: -------检测到当前有网络-----result:" + result);
                    if (socketManager.isConnected()) {
                        Logger.log( "sampleco: ============TCP 已连接==========");

                        setNetworkState(result);

                    } else {
                        Logger.log( "sampleco: ============TCP 未连接==========");

                        // Here the network is up but the client is not connected, so the client is
                        // closed and the result is broadcast in the state extra.
                        socketManager.closeConnection();
                        intent.setAction("com.elvovia.receiver.connectionmonitor");
                        intent.putExtra("state", result);
                        sendBroadcast(intent);

                        setNetworkState(result);
                    }

                }
            }
        };
    }

    private int getNetworkState() {
        return networkState;
    }


    private void measureTraffic() {
        // Assumes 5 s between calls, matching the timer interval. For example, 12,347 bytes since
        // the last tick gives 12,347 / 5 = 2,469 by integer division, then / 1000f = 2.469, in
        // thousands of bytes per second.
        long delta = TrafficStats.getTotalRxBytes() - lastRxBytes;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        int intervalTime = 5;
        float speed = delta / intervalTime / 1000f;
        sendSpeed(speed, getNetworkState());
    }

    /**
     * Not called by onCreate, which starts only the heartbeat. Each call starts a new handler
     * thread and a new check thread.
     */
    public void startMonitoring() {
        Logger.log("sampleco: ===11==========TCPServiceCreateSuccess=====");
        startHandlerThread();
        startCheckThread();
    }


    public void startCheckThread() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!running) return;

                // A looper from an earlier check thread is quit so that thread's loop returns.
                // This thread then prepares its own looper, starts the timer and stays in
                // Looper.loop until checkLooper is quit.
                if (checkLooper != null) {
                    checkLooper.quit();
                    checkLooper = null;
                }
                Looper.prepare();
                checkLooper = Looper.myLooper();
                Logger.log("sampleco: ==========开始检测网络===========");
                startNetworkCheck();
                Looper.loop();
            }
        }.start();
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("sampleco: ===============TCPService bind");
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.intent = new Intent();
        this.socketManager = TcpClient.getInstance();
        startHeartbeat();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loops and timers notice this flag only on their next iteration or tick; their loopers
        // are quit so that the handler, check and heartbeat threads end.
        this.running = false;
        for (Looper looper : new Looper[] {handlerLooper, checkLooper, heartbeatLooper}) {
            if (looper != null) {
                looper.quit();
            }
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("sampleco: ===============TCPService unbind");

        // Once unbound, binder stays null, so a later onBind returns null.
        if (binder != null) {
            binder = null;
        }

        return super.onUnbind(intent);
    }


    public void startHeartbeat() {

        // The thread is created only on the first call; if it exists and has not terminated,
        // nothing happens.
        if (heartbeatThread == null || heartbeatThread.getState() == Thread.State.TERMINATED) {
            if (heartbeatThread == null) {
                createHeartbeatThread();
            }
            heartbeatThread.start();
            Logger.log("sampleco: 心跳包启动。。。。。。。。。。。。");
        }
    }

    public void createHeartbeatThread() {
        heartbeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                heartbeatLooper = Looper.myLooper();

                // AppInfo.timeoutMillis sets both the first round's length and the heartbeat
                // threshold, with one tick per second.
                new CountdownTimer(AppInfo.timeoutMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // idleSeconds counts one per second. When it reaches timeoutMillis/1000, a
                        // heartbeat is sent and the count restarts; at 20,000 ms that is every 20
                        // ticks.
                        AppInfo.idleSeconds++;

                        checkHeartbeatCount();
                    }

                    @Override
                    public void onFinish() {
                        // Every later round is fixed at 20 s, and the threshold follows it, so a
                        // different starting timeout applies only to the first round.
                        AppInfo.timeoutMillis = 20 * 1000;
                        checkHeartbeatCount();
                        start();
                    }

                    // 计数达到超时秒数时发送心跳并重新计数
                    public void checkHeartbeatCount() {
                        if (AppInfo.idleSeconds >= AppInfo.timeoutMillis / 1000) {
                            CommandDispatcher.getInstance().sendHeartbeat();
                            AppInfo.idleSeconds = 0;
                        }
                    }
                }.start();

                Looper.loop();
            }
        });
    }


    /**
     * Returned from onBind so a bound client can reach this service's public methods.
     */
    public class TcpBinder extends Binder {
        public TCPService getService() {
            return TCPService.this;
        }
    }
}
