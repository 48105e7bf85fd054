/*
 * Fetches hourly history for one device from an HTTP endpoint and hands the parsed lines, or an
 * error, to a HistoryListener. fetch puts the mac and the data type into a JSON object, encrypts
 * it with AesCipher, URL-encodes the result into the para query value and passes the URL to
 * request. request starts the GET from the activity's UI thread through a shared AsyncHttpClient
 * and retries failed calls while maxTry allows. The parameter object, the client and the retry
 * count are all static, so every fetch in the process shares them.
 */
package com.elvovia.newvair.sdk.crypto;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.elvovia.newvair.sdk.display.JsonUtil;
import com.elvovia.newvair.sdk.listener.HistoryListener;
import com.elvovia.newvair.sdk.module.HistoryLine;
import com.elvovia.newvair.sdk.module.HistoryLineError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryFetcher {
    /**
     * 历史数据接口, overridable by the system property airdevice.historyUrl.
     */
    public static final String HISTORY_URL = System.getProperty("airdevice.historyUrl", "http://api.airdevice.example/app_DeviceHistoryData_Hour");

    /**
     * Created once and reused. Each fetch overwrites the DeviceMac and DataType keys before the
     * object is encrypted.
     */
    private static JSONObject param = null;
    /**
     * Retries left after a failed request. With 2, one fetch makes at most three attempts before
     * onError is called. It is reset to 2 after any success and after giving up.
     */
    public static int maxTry = 2;


    /**
     * 拼装网络请求
     *
     * @param mac
     * @param type
     */
    public static void fetch(FragmentActivity context, final String mac, final String type, final HistoryListener listener) {
        if (param == null) {
            param = new JSONObject();
        }

        try {
            param.put("DeviceMac", mac);
            param.put("DataType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String para = "";
        try {
            //对参数加密，获得para
            para = AesCipher.getInstance().encrypt(param.toString());
        } catch (Exception e) {
            // If encryption fails, para stays empty and the request is still sent with an empty
            // para value.
            e.printStackTrace();
        }
        String encodedPara = "";
        try {
            encodedPara = URLEncoder.encode(para, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = HISTORY_URL + "?para=" + encodedPara;
        request(context, listener, url);
    }

    private static AsyncHttpClient client = null;

    /**
     * 联网请求，失败时重试
     * @param context

     * @param url
     */
    private static void request(Activity context, final HistoryListener listener, final String url) {
        // Without an activity nothing is sent and the listener is never called.
        if (context != null) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (client == null) {
                        client = new AsyncHttpClient();
                    }
                    // A 6000 ms timeout, set again on the shared client for every request.
                    client.setTimeout(6000);
                    // para is URL-encoded above: the client must send it as it is
                    client.setURLEncodingEnabled(false);

                    client.get(url,new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Newlines are removed before parsing. The body must be a JSON object
                            // whose "设备数据" member holds the list of history lines.
                            String json = responseString.replace("\n", "");
                            maxTry = 2;

                            if (json != null && !json.equals("")) {
                                try {
                                    Log.e("TAG","sdfa565====="+json);
                                    JSONObject result = null;
                                    result = new JSONObject(json);
                                    String dataJson = result.get("设备数据")
                                            .toString();
                                    List<HistoryLine> lines = JsonUtil
                                            .fromJsonList(dataJson, HistoryLine.class);
                                    if (listener != null) {
                                        listener.onSuccess(lines);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // 返回内容不对：报错，不让调用方空等
                                    if (listener != null) {
                                        listener.onError(JsonUtil.fromJson("{'result':'0','errmsg':'获取信息失败'}", HistoryLineError.class));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Each failure spends one retry and sends the same URL again. The
                            // count is static, so fetches running at the same time draw on one
                            // shared budget.
                            if(maxTry>0){
                                maxTry--;
                                request(context,listener,url);
                            }else{
                                String jsn="{'result':'0','errmsg':'获取信息失败，请检查网络'}";
                                HistoryLineError error=JsonUtil.fromJson(jsn, HistoryLineError.class);
                                if(listener!=null){
                                    listener.onError(error);
                                }
                                maxTry=2;
                            }
                        }
                    });
                }
            });
        }
    }


}
