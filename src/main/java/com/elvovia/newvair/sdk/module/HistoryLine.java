/*
 * Holds one history record of air readings for a device at a given year, month, day and hour.
 * Gson's SerializedName annotations bind each field to a JSON key, mostly Chinese, so the JSON
 * must use those keys exactly.
 */
package com.elvovia.newvair.sdk.module;

import com.google.gson.annotations.SerializedName;

public class HistoryLine {

	/**
	 * 设备地址 means device address, kept as text.
	 */
	@SerializedName("设备地址")
	private String deviceMac;

	/**
	 * Date keys are 年份 year, 月份 month, 日 day and 小时 hour; a key absent from the JSON leaves the
	 * field at 0.
	 */
	@SerializedName("年份")
	private int year;

	@SerializedName("月份")
	private int month;

	@SerializedName("日")
	private int day;

	@SerializedName("小时")
	private int hour;

	/**
	 * 检测PM2.5 is the measured value and 室外PM2.5 the outdoor one, both whole numbers.
	 */
	@SerializedName("检测PM2.5")
	private int pm25;

	@SerializedName("室外PM2.5")
	private int outdoorpm25;

	/**
	 * 温度 temperature and 湿度 humidity, like CO2 and TVOC, are read as floats.
	 */
	@SerializedName("温度")
	private float temp;

	@SerializedName("湿度")
	private float humi;

	@SerializedName("CO2")
	private float co2;

	@SerializedName("TVOC")
	private float tvoc;

	/**
	 * The key 甲醛, formaldehyde, fills the field named pa.
	 */
	@SerializedName("甲醛")
	private float pa;

	public float getCo2() {
		return co2;
	}

	public int getDay() {
		return day;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public int getHour() {
		return hour;
	}

	public float getHumi() {
		return humi;
	}

	public int getMonth() {
		return month;
	}

	public int getOutdoorpm25() {
		return outdoorpm25;
	}

	public float getPa() {
		return pa;
	}

	public int getPm25() {
		return pm25;
	}

	public float getTemp() {
		return temp;
	}

	public float getTvoc() {
		return tvoc;
	}

	public int getYear() {
		return year;
	}

	public void setCo2(float co2) {
		this.co2 = co2;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setHumi(float humi) {
		this.humi = humi;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setOutdoorpm25(int outdoorpm25) {
		this.outdoorpm25 = outdoorpm25;
	}

	public void setPa(float pa) {
		this.pa = pa;
	}

	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}

	public void setTemp(float temp) {
		this.temp = temp;
	}

	public void setTvoc(float tvoc) {
		this.tvoc = tvoc;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return "HistoryLine [deviceMac=" + deviceMac + ", year=" + year
				+ ", month=" + month + ", day=" + day + ", hour=" + hour
				+ ", pm25=" + pm25 + ", outdoorpm25=" + outdoorpm25 + ", temp="
				+ temp + ", humi=" + humi + ", co2=" + co2 + ", tvoc=" + tvoc
				+ ", pa=" + pa + "]";
	}

}
