/*
 * Notified by ConnectionMonitor with the state value of each accepted broadcast.
 */
package com.elvovia.newvair.sdk.listener;

/**
 * 当网络改变时，监听器被通知
 * 
 */
public interface NetworkStateListener {
	public void onStateChanged(int networkType);
}
