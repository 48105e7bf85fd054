/*
 * Eager singleton holding one shared Android Handler; getHandler returns null until setHandler is
 * called, and each later call replaces it.
 */
package com.elvovia.newvair.sdk.core;

import android.os.Handler;

/**
 *
 * 全局的handler
 *
 */
public class HandlerHolder {
	private static HandlerHolder instance = new HandlerHolder();
	private Handler handler;
	
	private HandlerHolder() {
		
	}
	
	public static HandlerHolder getInstance() {
		return instance;
	}

	
	/**
	 * 设置全局handler
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		instance.handler = handler;
	}

	
	/**
	 * 获取全局handler
	 * @return handler
	 */
	public Handler getHandler() {
		return instance.handler;
	}
	
}
