/*
 * Single TCP client that connects to AppInfo.host on port 11112 and sends text requests. Each
 * request is a comma-separated string starting "TV_APP,3,". It is Base64-encoded, prefixed with
 * "ECHO ", ended with CRLF and then written by sendRawMessage on a new thread. Callers first run
 * connectAsync, whose result arrives on a ConnectListener; after that, onServiceCreated sends the
 * start-up sequence. The shared socket lives on the static instance, and getSocket rebuilds it
 * lazily after closeConnection clears it.
 */
package com.elvovia.newvair.sdk.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.display.Base64Util;
import com.elvovia.newvair.sdk.display.DeviceIdUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 与服务器进行交互系的，socket模型属于该类
 */
public class TcpClient {

    /**
     * Clearing this flag stops the retry loops in onServiceCreated before their third send.
     */
    public static boolean running = true;

    /**
     * Public and set lazily by getInstance without locking.
     */
    public static TcpClient instance;

    /**
     * Public so CommandDispatcher can test it for null. closeConnection sets it to null, and
     * getSocket then replaces it with a new unconnected socket.
     */
    public Socket socket;
    /**
     * Holds only the writer from the latest send, so closeConnection can close it.
     */
    public PrintWriter writer;
    public InputStream inputStream;

    public static TcpClient getInstance() {
        if (instance == null) {
            instance = new TcpClient();
        }
        return instance;
    }

    /**
     * createSocket assigns the new socket to this object, not to the static instance.
     */
    public TcpClient() {
        Logger.info("elvovia: ==============MyTcpClient()==");
        createSocket();
    }

    public void sendCurrentVersion() {
        // The payload is "TV_APP,3,APP2S_Driver_Firmware,<deviceId>,,<version>,20000", where
        // version is either the app version name or AppInfo.accessToken, chosen by this
        // comparison.
        String tvAppVersion = AppInfo.accessToken == "" ? AppInfo.getVersionName() : AppInfo.accessToken;
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP2S_Driver_Firmware,"
                + DeviceIdUtil.getDeviceId() + ",," + tvAppVersion + ",20000") + "\r\n");
        Logger.info("elvovia: ===========sendCurrentVersionString=====complete===:" + tvAppVersion);
    }

    public void sendConnection() {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,D2S_TVConnection,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: ===========sendConnection=====complete");
    }

    public void sendDeviceList() {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,D2S_TVDeviceList,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: ===========sendDeviceList=====complete");
    }

    public void sendManualDeviceList() {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_TVDeviceList,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: ===========sendShouDongDeviceListString=====complete======");
    }

    public void sendHeartbeat() {
        // The heartbeat payload is just "hb", with no prefix or device id.
        sendRawMessage("ECHO " + Base64Util.encode("hb") + "\r\n");
        Logger.info("elvovia: ===========sendHeartString=====complete");
    }

    public void sendCurrentDateTime() {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,D2S_GetServerFullTime,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: =======sendCurrentDateAndTimeString==========complete=========");
    }

    /**
     * 版本更新
     * 发送给服务器，需要服务器返回新的更新版本
     */
    public void sendUpdateVersion() {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_VersionUpdate,"
                + DeviceIdUtil.getDeviceId() + ",20000") + "\r\n");
        Logger.info("elvovia: ============sendUpdateVersionString============complete=================");
    }

    /**
     * type is not used; every value sends the same payload.
     */
    public void sendMimes(int type) {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_MIME,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: =======sendPicturesString===============complete=========");
    }

    public void sendNotice() {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_Notice,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: ============sendBottomMessageString============complete=================");
    }

    public void sendSocketRequest() {
        // The payload has no command name, only "TV_APP,3,<deviceId>".
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,"
                + DeviceIdUtil.getDeviceId()) + "\r\n");
        Logger.info("elvovia: ===========sendsocket=====complete");
    }

    public void sendManualCheck(String mac) {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_CheckMAC,"
                + DeviceIdUtil.getDeviceId() + "," + mac) + "\r\n");
        System.out.println("===========sendShouDongCheckString=====complete======");
    }

    public void sendManualDelete(String mac) {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_DelMacFromList,"
                + DeviceIdUtil.getDeviceId() + "," + mac) + "\r\n");
        System.out.println("===========sendShouDongDeleteString=====complete======");
    }
    public void sendDeviceExist(String mac) {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_DeviceExist,"
                + DeviceIdUtil.getDeviceId() + "," + mac) + "\r\n");
        Logger.info("elvovia: ===========sendDeviceExistString=====complete======"+mac);
    }
    /**
     *
     * @param longitude // 经度
     * @param latitude  // 纬度
     */
    public void sendOutDoorWeather(String longitude, String latitude) {
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_GetOutDoorWeather,"
                + DeviceIdUtil.getDeviceId()
                + "," + longitude
                + "," + latitude) + "\r\n");
        Log.e("TAG","sdfaasfd===111===");
    }

    /**
     * //上报离线数据
     *
     * @param offLineDatas 批量离线数据
     */
    public void sendOfflineData(List<String> offLineDatas) {
        // Starts from "TV_APP,3,APP_DeviceDatas,<deviceId>,", appends each entry followed by "&"
        // and then cuts the last "&". For example, ["a","b"] gives "...,<deviceId>,a&b". For a
        // null or empty list the trailing comma stays, giving "...,<deviceId>,".
        String result = "TV_APP,3,APP_DeviceDatas," + DeviceIdUtil.getDeviceId() + ",";
        if (offLineDatas != null && offLineDatas.size() > 0) {
            for (int i = 0; i < offLineDatas.size(); i++) {
                result = result + offLineDatas.get(i) + "&";
            }
            result = result.substring(0, result.length() - 1);
        }
        sendRawMessage("ECHO " + Base64Util.encode(result) + "\r\n");
        Logger.info("elvovia: =========================sendLiXianDatas=====complete");
    }

    /**
     * TCP连接器
     * @param listener 这将会通知后面，是否连接成功，或失败
     */
    public void connectAsync(final ConnectListener listener) {
        // The DNS lookup and connect run off the UI thread, and the listener is called from
        // onPostExecute on the UI thread. Only result 1 counts as success. A failed lookup leaves
        // address null, and connectSocket then fails at once.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                String address = null;
                try {
                    address = InetAddress.getByName(AppInfo.host).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                Logger.info("elvovia: =============address:" + address);

                return connectSocket(address);
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 1) {//1:连接成功
                    listener.onTcpConnected();
                } else {
                    listener.onTcpConnectFailed();
                }

            }

        }.execute(new Void[]{null});
    }

    /**
     * 发送报文到server
     */
    public void sendRawMessage(final String data) {
        // Each send starts its own thread, so when several sends run back to back their order on
        // the wire is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null socket is logged and the message is dropped; because this runs on its
                    // own thread, no exception reaches the caller.
                    if (socket == null) {
                        Logger.info("elvovia: ==========socket == null======");
                        return;
                    }

                    if (socket != null && socket.isConnected()) {
                        // Empty data is skipped.
                        if (!"".equals(data) && data != null) {
                            socket.setKeepAlive(true);
                            socket.setSoTimeout(30000);
                            // A new PrintWriter wraps the socket stream on every send, and only
                            // the latest one is kept in writer for closeConnection. println adds a
                            // line separator after the CRLF already in data.
                            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
                            writer = out;
                            out.println(data);
                            out.flush();
                        }
                    }
                } catch (IOException ioe) {
                    // An IOException only prints the stack trace and leaves the socket open; any
                    // other exception also closes the connection.
                    ioe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeConnection();
                }
            }
        }).start();
    }

    /**
     * 对外提供的服务，初始化时的所有数据
     *
     * @param context 上下文
     */
    public void onServiceCreated(Context context) {
        // On the first run it announces this socket and then the app version. On later runs a
        // background thread sends the manual device list or the device list three times, 3 s
        // apart, stopping early if running is cleared. In every case sendConnection follows, and
        // since each send runs on its own thread it may reach the server before the others.
        if (AppPreferences.isFirstIn(context)) {
            sendSocketRequest();//告知服务器，我们当前的socket
            sendCurrentVersion();//告知服务器，APP的版本号
        } else {
            if (AppPreferences.isLoginByMac(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The three sends go out at about t=0, 3 s and 6 s; the loop ends after
                        // the third sleep, about 9 s in.
                        int attemptsLeft = 3;
                        while (running && attemptsLeft > 0) {
                            attemptsLeft--;
                            sendManualDeviceList();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int attemptsLeft = 3;
                        while (running && attemptsLeft > 0) {
                            attemptsLeft--;
                            sendDeviceList();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).start();
            }
        }
        Logger.info("elvovia: ==================onServiceCreateSuccess==========sendConnectionString");
        sendConnection();
    }

    /**
     * 功能描述：上传天气信息
     * description：上传内容与下面内容相同
     *
     * @param weatherInfo Weather{name='北京', outdoorPM25=98, outdoorCO2=500, outdoorTemp=15, outdoorHumidity=61, outdoorCondition='阴', deviceMac=''}
     */
    public void sendWeatherInfo(String weatherInfo) {
        // The weather text follows the device id unescaped, as the last comma-separated part.
        sendRawMessage("ECHO " + Base64Util.encode("TV_APP,3,APP_Weather," + DeviceIdUtil.getDeviceId() + "," + weatherInfo) + "\r\n");
        Logger.info("elvovia: ===========sendWeatherInfoString=====complete======" + weatherInfo);
    }

    public boolean isConnected() {
        Socket socket = getSocket();
        // isReady always returns true, so this is true when the current socket exists and is
        // connected. If none exists, getSocket creates a fresh unconnected one, which gives false.
        return socket != null && socket.isConnected() && isReady();
    }

    /**
     * 连接socket
     *
     * @param ip tcp的ip地址
     * @return 1:连接成功 0:连接失败 -1:连接异常
     */
    public int connectSocket(String ip) {
        // Up to 10 attempts, each with a 5 s connect timeout on port 11112. Only an IOException
        // uses up an attempt. Returns 0 for a null address, 1 once connected and -1 when attempts
        // run out or a NullPointerException occurs.
        int attemptsLeft = 10;
        if (ip == null) {
            return 0;
        }
        while (attemptsLeft > 0) {
            try {
                if (getSocket() == null) {
                    continue;
                }
                if (!"".equals(ip) && ip != null && getSocket() != null) {
                    // Blocks for up to 5000 ms per attempt; if every attempt times out, that adds
                    // up to about 50 s on the background thread.
                    socket.connect(new InetSocketAddress(ip, 11112), 5000);
                }
                if (getSocket() != null && socket.isConnected()) {
                    socket.setKeepAlive(true);
                    // Once connected, the socket's read timeout is 30 s.
                    socket.setSoTimeout(30000);
                    return 1;
                }
            } catch (IOException e) {
                attemptsLeft--;
                // The failed socket is closed: the next attempt takes a new one.
                closeConnection();
                if (attemptsLeft == 0) {
                    Logger.info("elvovia: =======IOException========startSocketConnection====");
                    return -1;
                }
            } catch (NullPointerException e) {
                return -1;
            }
        }
        return 0;
    }

    public Socket getSocket() {
        // Works on the static instance, creating it if needed, even when called on another
        // TcpClient object.
        if (instance == null) {
            getInstance();
        }
        if (instance.socket == null) {
            // createSocket already assigns this.socket; the result is also stored on instance.
            instance.socket = createSocket();
        }
        return instance.socket;
    }


    public Socket createSocket() {
        // The new socket is unconnected, so callers must still connect it. A SocketException from
        // setting the options is only printed.
        socket = null;
        socket = new Socket();
        try {
            socket.setKeepAlive(true);
            socket.setSoTimeout(1000 * 30);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return socket;
    }

    public boolean isReady() {
        return true;
    }

    public void closeConnection() {
        try {
            // The socket is closed first. The finally block clears all three fields even if a
            // close throws, so getSocket builds a new socket the next time it is called.
            if (socket != null) {
                socket.close();
            }
            if (writer != null) {
                writer.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }
            Logger.info("elvovia: ===================TCP closed");

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            writer = null;
            inputStream = null;
            socket = null;
        }
    }

    /**
     * BaseActivity implements this, starting SocketService on success and sending a broadcast on
     * failure.
     */
    public interface ConnectListener {
        void onTcpConnected();

        void onTcpConnectFailed();
    }
}
