/*
 * Turns the shared TcpClient's byte stream into CRLF-delimited text lines and broadcasts each one.
 * onCreate starts two threads. One waits for the client to connect and then runs a Looper with a
 * Handler. The other polls every 10 ms and, while the client is connected, reads the socket,
 * splits the text on CRLF and posts each line to that Handler, which broadcasts it. The threads
 * share the running flag, the volatile handler field and the pendingData buffer; lines read before
 * the handler exists are consumed without being posted.
 */
package com.elvovia.newvair.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.sdk.core.TcpClient;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Reads CRLF-terminated text lines from the shared TcpClient on a background thread. Each line is
 * broadcast with action "com.elvovia.service.socket.service" and the line in the "infor" extra.
 */
public class SocketService extends Service {

    Intent intent;
    private volatile Handler handler;
    private TcpClient socketManager;
    private boolean running = true;
    Looper looper;
    Context context;
    /**
     * Holds text that has arrived but has no CRLF yet; it carries over between reads and is
     * emptied by clearBuffer.
     */
    private String pendingData = "";  // 暂存数据缓冲

    /**
     * Static, so it is shared across service instances. It is incremented on each readFromSocket
     * call that finds a socket, and reset to 0 only after it passes 30.
     */
    private static int retryCount = 0;// 重连次数

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Must run on the thread that will call Looper.loop: the no-argument Handler constructor binds
     * to the looper prepared here, so handleMessage runs on that thread.
     */
    private void initHandler() {
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A payload that is not a String is broadcast as a null extra, and the single
                // intent field is reused for every broadcast.
                String data = (msg.obj instanceof String) ? (String) msg.obj : null;

                intent.setAction("com.elvovia.service.socket.service");
                intent.putExtra("infor", data);
                sendBroadcast(intent);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent();
        context = getApplicationContext();
        socketManager = TcpClient.getInstance();
        Logger.log("sampleco: =====NEWSocketService=====Created===");
        startMessageLoop();
        startReadThread();
    }


    private void startMessageLoop() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (running) {
                    // Nothing is set up until the client reports connected. Any earlier looper is
                    // quit before a new one is prepared, and Looper.loop then blocks this thread
                    // until that looper quits.
                    if (socketManager != null && socketManager.isConnected()) {
                        if (looper != null) {
                            looper.quit();
                            looper = null;
                        }
                        initHandler();
                        Looper.loop();
                    }
                }
            }
        }.start();
    }

    private void startReadThread() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (running) {
                    // The client's monitor stays held for the whole read, which can block inside
                    // read until data arrives or the stream ends.
                    synchronized (socketManager) {
                        if (socketManager.isConnected()) {
                            readFromSocket();
                        }
                    }
                    SystemClock.sleep(10);
                }
            }

            private void readFromSocket() {
                try {
                    if (socketManager.socket != null) {
                        retryCount++;
                        Log.e("TAFDG", "=111==" + retryCount);

                        // Every entry with a socket counts, including re-entries after the stream
                        // ends, so the 31st entry stops the read loop and closes the client;
                        // onStartCommand can start the loop again.
                        if (retryCount > 30) {
                            Log.e("TAFDG", "=222==" + retryCount);
                            running = false;
                            socketManager.closeConnection();
                            retryCount = 0;
                            return;
                        }

                        socketManager.inputStream = socketManager.socket.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        // read blocks until bytes arrive and returns -1 at end of stream, which
                        // ends this call; the outer loop then sleeps 10 ms and re-enters.
                        while ((len = socketManager.inputStream.read(buffer)) != -1) {
                            // Each chunk is decoded on its own with the platform default charset.
                            String rawData = new String(buffer, 0, len);
                            pendingData += rawData;

                            // 按 \r\n 拆分出完整消息
                            int index = pendingData.indexOf("\r\n");
                            // Example: "a\r\nbc" yields message "a" and leaves "bc" waiting for
                            // its terminator; an empty line yields "", which the receiver drops.
                            while (pendingData.length() > 0 && index >= 0) {
                                String message = pendingData.substring(0, index);
                                pendingData = pendingData.substring(index + 2);
                                index = pendingData.indexOf("\r\n");

                                Log.d("TAG", "readFromStream: ===========" + message);

                                if (handler != null) {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = message;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    Logger.log( "sampleco: --------------SocketTimeoutException-----");
                    closeConnection();
                } catch (SocketException e) {
                    e.printStackTrace();
                    Logger.log( "sampleco: ------------SocketException----socket is not connected---");
                    closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeConnection();
                }
            }
        }.start();
    }


    /**
     * Also empties pendingData, so a partial line from the old connection is not joined to the
     * next connection's data.
     */
    public void closeConnection() {
        if (socketManager != null) {
            socketManager.closeConnection();
        }
        clearBuffer();
    }

    public void clearBuffer() {
        pendingData = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("sampleco: =============SocketService=======destroy");
        running = false;
        closeConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("sampleco: =============SocketServiceCreateSuccess=====");

        // running is false here only after the read loop stopped itself or onDestroy ran; in that
        // case the read thread is started again.
        if (!running) {
            running = true;
            startReadThread();
        }
        socketManager.onServiceCreated(context);

        return super.onStartCommand(intent, flags, startId);
    }
}
