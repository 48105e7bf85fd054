/*
 * Receives broadcasts with one fixed action and turns each message into a notifier callback.
 * onReceive fetches the TcpClient singleton once, checks the action, and passes the intent's infor
 * extra with this receiver's own DeviceDataNotifier to dispatchMessage. A message containing Hello
 * is handled undecoded: the notifier is told, and a background thread asks CommandDispatcher for
 * the socket and then sends the version. Any other message is Base64-decoded and routed by the
 * first keyword it contains. Its payload is cut out after the first '#' or comma, and most
 * branches drop an empty or "0" payload before calling the matching update method.
 */
package com.elvovia.newvair.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataNotifier;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.display.Base64Util;

public class MyBroadCastReceiver extends BroadcastReceiver {
    /**
     * Filled from TcpClient.getInstance on the first onReceive and then kept for this receiver
     * instance.
     */
    private TcpClient tcpClient;

    /**
     * Created once per receiver instance; onReceive always passes this one, though dispatchMessage
     * accepts any notifier or null.
     */
    private DeviceDataNotifier notifier = new DeviceDataNotifier();


    /**
     * 去除#号及其之前的内容。
     */
    private String stripPrefix(String str) {

        // Only the first '#' counts: "K#a#b" gives "a#b", and text with no '#' comes back whole,
        // keyword included.
        int hashIndex = str.indexOf('#');
        if (hashIndex >= 0) {
            str = str.substring(hashIndex + 1);
        }
        return str;
    }

    /**
     * 判断字符串是不是"0"。
     */
    private boolean isZero(String result) {
        // Only an exact "0" returns true; null and "" return false, and so do "00" and " 0".
        if (result != null && result != "" && result.equals("0")) {

            return true;
        }
        return false;
    }

    /**
     * 取第一个逗号后的字段。
     */
    private String secondField(String str) {
        // "K,a,b" gives "a"; "K" and "K," have no second field and give "".
        String[] fields = str.split(",");
        return fields.length > 1 ? fields[1] : "";
    }


    public void dispatchMessage(String infor, DeviceDataNotifier mDeviceDataNotifier) {
        // Null or empty input returns here, before idleSeconds is reset, so it does not count as
        // activity.
        if (null == infor || "".equals(infor)) {
            return;
        }
        String result = null;
        String androidinfo;
        // Every other message resets the counter, even one that matches no keyword below.
        AppInfo.idleSeconds = 0;
        // Tested on the raw text before decoding, so a hello message never reaches Base64Util and
        // its remaining content is ignored.
        if (infor.contains("Hello")) {

            Logger.info("airsdk: =======matchkeys=======hello");
            if (mDeviceDataNotifier != null) {
                mDeviceDataNotifier.notifyHello();
            }

            // Runs off the calling thread so dispatchMessage returns at once; within the thread,
            // requestSocket always runs before sendCurrentVersion.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandDispatcher.getInstance().requestSocket();
                    CommandDispatcher.getInstance().sendCurrentVersion();
                }
            }).start();
        } else {

            // The branches below test contains in this fixed order and run only the first match,
            // so a message carrying two keywords is handled by the earlier branch. A decoded
            // message that matches none is dropped without any callback.
            result = Base64Util.decode(infor);

            if (result.contains("D2S_TVConnection")) {//回调连接接口。
                // Second comma-separated field. Only "0" triggers a callback, notifyDataError; any
                // other value is ignored.
                androidinfo = secondField(result);
                if (androidinfo.equals("0")) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.notifyDataError();
                    }
                }
            } else if (result.contains("APP_TVDeviceList")) {//共享屏设备列表。
                // Unlike most branches, a "0" payload is passed on to updateManualDeviceList; only
                // an empty payload is dropped.
                androidinfo = stripPrefix(result);
                if ("".equals(androidinfo) || androidinfo == null) {
                    return;
                }
                if (mDeviceDataNotifier != null) {
                    // infor is reused to hold the payload from here on; the original message is
                    // not used again.
                    infor = androidinfo;
                    Logger.debug("airsdk: =====" + infor);
                    mDeviceDataNotifier.updateManualDeviceList(infor);
                }
            } else if (result.contains("APP_CheckMAC")) {//检查mac。

                androidinfo = result;
                int comma = androidinfo.indexOf(',');//提取第一个逗号后的内容。
                if (comma >= 0) {
                    androidinfo = androidinfo.substring(comma + 1);
                }
                // With no comma, the whole decoded text, keyword included, is passed on, and "0"
                // is not filtered out.
                if (!"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateManualCheck(androidinfo);
                    }
                }
            } else if (result.contains("APP_DelMacFromList")) {//删除指定mac。

                androidinfo = result;
                int comma = androidinfo.indexOf(',');//提取第一个逗号后的内容。
                if (comma >= 0) {
                    androidinfo = androidinfo.substring(comma + 1);
                }

                // Same rule as the MAC check above: no comma passes the full text, and "0" still
                // reaches updateManualDelete.
                if (!"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateManualDelete(androidinfo);
                    }
                }
            } else if (result.contains("S2D_TVQRStr")) {//获取二维码信息。

                androidinfo = secondField(result);
                // A payload of "0" is suppressed, so updateErvmark never receives it.
                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    Logger.debug("airsdk: ======S2D_TVQRStr====" + androidinfo);
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateErvmark(androidinfo);
                    }
                }
            } else if (result.contains("S2D_UserScanComplete")) {//判断是不是扫描过了。
                androidinfo = secondField(result);
                Logger.debug("airsdk: =====S2D_UserScanComplete=========");
                // Any value containing '1' counts, so "10" also fires notifyUserScanComplete.
                if (androidinfo != null && androidinfo.contains("1") && mDeviceDataNotifier != null) {
                    mDeviceDataNotifier.notifyUserScanComplete();
                }
            } else if (result.contains("D2S_TVDeviceList")) {//收到设备列表。
                // Everything after the first '#' is the list payload; "0" and empty are skipped
                // without any callback.
                androidinfo = stripPrefix(result);

                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateDeviceList(androidinfo);
                    }
                }
            } else if (result.contains("APP_DeviceDatas")) {//设备数据列表.

                androidinfo = stripPrefix(result);
                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateDeviceHistory(androidinfo);
                    }
                }
            } else if (result.contains("APP_Weather")) {//气象返回回调。

                androidinfo = stripPrefix(result);
                // Unlike the other branches, "0" here is reported as notifyDataError instead of
                // being skipped.
                if ("0".equals(androidinfo)) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.notifyDataError();
                    }
                } else if (!"".equals(androidinfo) && androidinfo != null) {//气象数据。
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateWeather(androidinfo);
                    }
                }
            } else if (result.contains("S2D_TVJsonData")) {

                // Skips "0" and empty quietly, unlike APP_Weather, which reports "0" as an error.
                androidinfo = stripPrefix(result);
                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateOnlineData(androidinfo);
                    }
                }
            } else if (result.contains("APP_VersionUpdate")) {
                androidinfo = stripPrefix(result);
                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateVersion(androidinfo);
                    }
                }
            } else if (result.contains("APP_DeviceExist")) {
                // Uses secondField, so only the text between the first and second commas is kept:
                // "K,a,b" passes "a".
                androidinfo = secondField(result);
                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateDeviceExist(androidinfo);
                    }
                }
            } else if (result.contains("APP_MIME")) {

                androidinfo = stripPrefix(result);
                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateMimes(androidinfo);
                    }
                }
            } else if (result.contains("APP_Notice")) {

                androidinfo = stripPrefix(result);

                if (!isZero(androidinfo) && !"".equals(androidinfo) && androidinfo != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateNotices(androidinfo);
                    }
                }
            } else if (result.contains("D2S_GetServerFullTime")) {

                // Takes everything after the first comma and keeps any further commas: "K,a,b"
                // gives "a,b", and "K" with no comma gives "".
                String command = result.split(",")[0];
                int len = command.length();
                // With no comma, command is the whole string, so len + 1 is one past the end and
                // Math.min clamps the start to the length, avoiding
                // StringIndexOutOfBoundsException.
                String dateAndTime = result.substring(Math.min(len + 1, result.length()), result.length());
                Log.e("TAG", "sdfa454545===" + dateAndTime);
                if (!isZero(dateAndTime) && !"".equals(dateAndTime) && dateAndTime != null) {
                    if (mDeviceDataNotifier != null) {
                        mDeviceDataNotifier.updateDateTime(dateAndTime);
                    }
                }
            } else if (result.contains("APP_GetOutDoorWeather")) {//外网天气。

                Log.e("TAG", "dfs==ss======" + infor);
                androidinfo = stripPrefix(result);
                // Only a "0" payload skips everything; an empty payload still reaches the log line
                // below but not updateOutdoorWeather.
                if (!isZero(androidinfo)) {
                    if (!"".equals(androidinfo) && androidinfo != null) {
                        if (mDeviceDataNotifier != null) {
                            mDeviceDataNotifier.updateOutdoorWeather(androidinfo);
                        }
                    }
                    Log.e("TAG", "APP_GetOutDoorWeather=====" + result);
                }
            }
        }
    }

    /**
     * getStringExtra yields null when the infor extra is missing, and dispatchMessage then returns
     * without doing anything.
     */
    public void onReceive(Context context, Intent intent) {
        if (this.tcpClient == null) {
            this.tcpClient = TcpClient.getInstance();
        }
        // Broadcasts with any other action are ignored; tcpClient is still fetched first.
        if ((intent.getAction()).equals("com.elvovia.service.socket.service")) {
            this.dispatchMessage(intent.getStringExtra("infor"),notifier);
        }
    }
}
