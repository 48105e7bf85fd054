/*
 * Callback pair for a history request: a list of HistoryLine records on success, or a
 * HistoryLineError.
 */
package com.elvovia.newvair.sdk.listener;

import com.elvovia.newvair.sdk.module.HistoryLine;
import com.elvovia.newvair.sdk.module.HistoryLineError;

import java.util.List;

/**
 * 获取数据成功或失败时回调接口
 * 
 */
public interface HistoryListener {
	public void onSuccess(List<HistoryLine> historys);
	public void onError(HistoryLineError error);
}
