/*
 * Reports the device's connectivity and checks whether a fixed page on the server is reachable.
 * The static fields take the application context from App when the class loads, so App must exist
 * before first use. checkServerConnection issues a GET through a shared client and, once it
 * answers, classifies the active network into an integer code delivered to a caller's Handler: -1
 * for no network or a failed request, 1 for Wi-Fi, 5 for Ethernet, and 0, 2, 3 or 4 from
 * getNetworkType for mobile.
 */
package com.elvovia.newvair.sdk.display;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.elvovia.newvair.App;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class NetworkUtil {
	/**
	 * 服务器检查页, overridable by the system property airdevice.checkUrl.
	 */
	public static final String CHECK_URL = System.getProperty("airdevice.checkUrl", "http://check.acme.example/TVAppConnect.html");
	static Context appContext =App.getInstance().getApplicationContext();
    private static ConnectivityManager connectivityManager = (ConnectivityManager) appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    private static TelephonyManager telephonyManager = (TelephonyManager) appContext
            .getSystemService(Context.TELEPHONY_SERVICE);
    private static AsyncHttpClient httpClient = null;
    /**
     * 是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isConnected() : false;
    }
    
    /**
     * 获取移动网络是2G/3G/4G
     */
    public static int getNetworkType(){
    	// Maps the telephony type to a generation code: unknown gives 0, GPRS, EDGE, CDMA and
    	// 1xRTT give 2, LTE gives 4, and every other type falls to 3.
    	int networkType=-1;
    	switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkType=0;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:			
		case TelephonyManager.NETWORK_TYPE_EDGE: 
		case TelephonyManager.NETWORK_TYPE_CDMA:			
		case TelephonyManager.NETWORK_TYPE_1xRTT:
        	networkType=2;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkType=4;
			break;
		default:
			networkType=3;
			break;
		}
    	return networkType;
    }
    
    /**
     * 是否为2G/3G 4G网络
     */
    public static boolean isMobileConnected(){
    	 NetworkInfo networkInfo = connectivityManager
    	            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	        return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }
    
    /**
     * 是否为Ethernet网络	
     */
    public static boolean isEthernetConnected(){
    	 NetworkInfo networkInfo = connectivityManager
    	            .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    	        return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }
    
    /**
     * 是否为Wifi网络
     */
    public static boolean isWifiConnected(){
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            return (networkInfo.getState() == NetworkInfo.State.CONNECTED);
        } else {
            return false;
        }
    }

    
    /**
     * Lazily creates one shared client and resets its timeout to 6000 ms on every call.
     */
    public static AsyncHttpClient getHttpClient() {
        if(httpClient == null) {
            httpClient = new AsyncHttpClient();
        }

        httpClient.setTimeout(6000);

        return httpClient;
    }

    /**
     * 检查是否可连接服务器
     * @param handler 处理该查询的Handler
     */
    public static void checkServerConnection(final Handler handler) {
        AsyncHttpClient httpClient = getHttpClient();
        httpClient.get(CHECK_URL, new TextHttpResponseHandler() {
        	int networkType;
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                // Checks run mobile, Wi-Fi, Ethernet, so a later match overrides an earlier one:
                // with Wi-Fi and Ethernet both up the result is 5. If none matches, the field
                // keeps its default 0.
                if(isNetworkAvailable()){
                	if(isMobileConnected()){
                		networkType=getNetworkType();
                	}
                	if(isWifiConnected()){
                		networkType=1;
                	}
                	if(isEthernetConnected()){
                		networkType=5;
                	}
                }else{
                	networkType=-1;
                }
                // 需要有一个实现了HandlerMessage方法的Handler传入
                postResult(handler,networkType);
            }

            // Any failed request reports -1, whatever the local connection state.
            @Override
            public void onFailure(int statusCode, Header[] headers, String result, Throwable error) {
            	networkType=-1;
                postResult(handler,networkType);
            }
        });
    }

    private static void postResult(final Handler handler,int networkType) {
    	Message message = handler.obtainMessage();
        message.obj = networkType;
        // handleMessage is invoked directly rather than queued, so the Handler runs at once on the
        // thread delivering the response, and message.obj holds a boxed Integer.
        handler.handleMessage(message);

    }
    

}
