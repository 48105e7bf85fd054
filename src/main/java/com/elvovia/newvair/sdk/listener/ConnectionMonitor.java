/*
 * Receives broadcasts carrying an int extra named state and forwards accepted values to every
 * registered NetworkStateListener. The listener list is static, shared by all receiver instances,
 * and filled through addListener and removeListener.
 */
package com.elvovia.newvair.sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.sdk.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 网络连接检测监视器
 * 
 */
public class ConnectionMonitor extends BroadcastReceiver {

	/**
	 * Registration order is call order; addListener skips a listener already present.
	 */
	private static ArrayList<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

	private void notifyListeners(int state) {
		Logger.log("acme: -------------------------------------notification--------");
		int length=listeners.size();
		
		Logger.log("acme: ============length="+length);
		if(length!=0)
		for (int i = 0; i < length; i++) {
			// BaseActivity listeners only get an extra log line; every listener is notified the
			// same way.
			if (listeners.get(i) instanceof BaseActivity) {
				Logger.log("acme: =========================notification=====BaseActivity");
			}
			listeners.get(i).onStateChanged(state);
		}
	}

	public static void addListener(NetworkStateListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeListener(NetworkStateListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("acme: -------------------------------接收到一个广播----："+intent.getAction());
		// A missing extra defaults to -1, which, like 0, is dropped without notifying anyone.
		int state=intent.getIntExtra("state",-1);
		// 状态为-1或0时不通知
		if(state!=-1&&state!=0)
		notifyListeners(state);
	}

}
