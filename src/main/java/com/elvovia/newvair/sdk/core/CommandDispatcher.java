/*
 * Singleton front end that turns named requests into TcpClient send calls. Each public method maps
 * to an integer type and goes through dispatchCommand or dispatchUtility. Both switch on that type
 * and silently drop the request when the TcpClient socket is null. Types that carry data are also
 * dropped when the data is null. History fetching does not touch TCP and goes straight to
 * DeviceHistoryFetcher.
 */
package com.elvovia.newvair.sdk.core;

import android.support.v4.app.FragmentActivity;

import com.elvovia.newvair.sdk.crypto.DeviceHistoryFetcher;
import com.elvovia.newvair.sdk.listener.HistoryListener;

import java.util.List;

/**
 * 用来负责コマンド的发送的
 */
public class CommandDispatcher {
    /**
     * Created eagerly at class load; the constructor then creates or takes the TcpClient
     * singleton.
     */
    private static CommandDispatcher instance = new CommandDispatcher();
    private TcpClient tcpClient;
    private String currentMac;

    private CommandDispatcher() {
        tcpClient = TcpClient.getInstance();
    }

    public static CommandDispatcher getInstance() {
        return instance;
    }

    public void fetchHistory(FragmentActivity activity, String mac, String dataType, HistoryListener listener) {
        fetchHistoryInternal(activity, mac, dataType, listener);
    }

    public void sendOfflineData(List<String> offLineDatas) {
        // Same null-socket guard as the dispatch methods; TcpClient joins the entries with "&".
        if (tcpClient.socket != null) {
            tcpClient.sendOfflineData(offLineDatas);
        }
    }

    public void checkDeviceExist(String mac) {
        // Stored before sending, so getCurrentMac returns it even when the socket is null and
        // nothing is sent.
        currentMac = mac;
        dispatchCommand(mac, 6);
    }

    public String getCurrentMac() {
        // Never returns null: an unset value becomes the empty string and stays that way.
        if (currentMac == null || currentMac == "") {
            currentMac = "";
        }
        return currentMac;
    }

    public void sendWeather(String weatherInfo) {
        dispatchCommand(weatherInfo, 8);
    }

    public void requestSocket() {
        dispatchUtility(null, 10);
    }

    public void sendManualCheck(String mac) {
        dispatchCommand(mac, 12);
    }

    public void sendHeartbeat() {
        dispatchUtility(null, 11);
    }

    public void sendManualDelete(String mac) {
        dispatchCommand(mac, 13);
    }

    public void sendCurrentVersion() {
        dispatchUtility(null, 3);
    }

    public void sendConnection() {
        dispatchCommand(null, 1);
    }

    public void sendDeviceList() {
        dispatchCommand(null, 2);
    }

    public void sendMimes() {
        dispatchCommand(null, 4);
    }

    public void sendUpdateVersion() {
        dispatchCommand(null, 5);
    }

    public void sendCurrentDateTime() {
        dispatchCommand(null, 7);
    }

    public void sendNotice() {
        dispatchCommand(null, 9);
    }

    public void sendManualDeviceList() {
        dispatchCommand(null, 14);
    }

    private void dispatchCommand(String data, int type) {
        // A null socket drops the request with no error and no queueing.
        if (tcpClient.socket == null) {
            return;
        }
        // Types 3, 10 and 11 belong to dispatchUtility, and passing one here matches no case and
        // does nothing. For example, sendWeather("x") gives type 8 and calls sendWeatherInfo("x").
        switch (type) {
            case 1:
                tcpClient.sendConnection();
                break;
            case 2:
                tcpClient.sendDeviceList();
                break;
            case 4:
                // TcpClient.sendMimes ignores this argument.
                tcpClient.sendMimes(0);
                break;
            case 5:
                tcpClient.sendUpdateVersion();
                break;
            case 7:
                tcpClient.sendCurrentDateTime();
                break;
            case 9:
                tcpClient.sendNotice();
                break;
            case 12:
                if (data != null) {
                    tcpClient.sendManualCheck(data);
                }
                break;
            case 13:
                if (data != null) {
                    tcpClient.sendManualDelete(data);
                }
                break;
            case 14:
                tcpClient.sendManualDeviceList();
                break;
            case 8:
                if (data != null) {
                    tcpClient.sendWeatherInfo(data);
                }
                break;
            case 6:
                if (data != null) {
                    tcpClient.sendDeviceExist(data);
                }
                break;
        }
    }

    private void dispatchUtility(String data, int type) {
        // Same null-socket guard as dispatchCommand.
        if (tcpClient.socket == null) {
            return;
        }
        switch (type) {
            case 11:
                tcpClient.sendHeartbeat();
                break;
            case 10:
                tcpClient.sendSocketRequest();
                break;
            case 3:
                tcpClient.sendCurrentVersion();
                break;
        }
    }

    private void fetchHistoryInternal(FragmentActivity activity, String mac, String dataType, HistoryListener listener) {
        // Runs even without a socket, since this path does not use TcpClient.
        DeviceHistoryFetcher.fetch(activity, mac, dataType, listener);
    }
}
