/*
 * Error result for a history request, holding a result code and an error message as strings;
 * HistoryListener.onError receives it.
 */
package com.elvovia.newvair.sdk.module;

/**
 * 返回历史数据的错误类
 * 
 */
public class HistoryLineError {

	private String result;

	private String errmsg;

	public String getErrmsg() {
		return errmsg;
	}

	public String getResult() {
		return result;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "HistoryLineError [result=" + result + ", errmsg=" + errmsg
				+ "]";
	}

}
