/*
 * Maps raw readings to display values. Connection type and signal value become a drawable resource
 * or a status text, and HCHO, TVOC, dryness, temperature, CO2 and AQI values become Chinese level
 * labels by fixed ranges. Each method is a stateless chain of range checks with a fallback string.
 */
package com.elvovia.newvair.mycode.util;

import com.elvovia.newvair.R;

public class AirQualityUtils {

	/**
	 * For types 1 to 4, the value picks wifi_less, wifi_half or wifi_most using thresholds 0.2 and
	 * 0.8; a negative value keeps wifi_less. Type 5 gives pc_1, and any other type gives
	 * wifi_none.
	 */
	public static int getWifiIcon(int connType, float value) {
		int ret = R.drawable.wifi_less;
		switch (connType) {
		case 1:
		case 2:
		case 3:
		case 4:
			if (value >= 0 && value <= 0.2) {
				ret = R.drawable.wifi_less;
			} else if (value > 0.2 && value <= 0.8) {
				ret = R.drawable.wifi_half;
			} else if (value > 0.8) {

				ret = R.drawable.wifi_most;
			}
			break;
		case 5:
			ret = R.drawable.pc_1;
			break;
		default:
			ret = R.drawable.wifi_none;
		}
		return ret;
	}

	public static String getHchoLevel(float value) {
		String ret = "——";
		// The value is scaled by 100 and truncated, so 0.085 gives 8 and stays in the first band,
		// while -0.02 gives -2 and stays "——".
		int intValue = (int) (value * 100);
		if (intValue >= 0 && intValue <= 8) {
			ret = "符合标准";
		} else if (intValue > 8 && intValue <= 30) {
			ret = "轻度污染";
		} else if (intValue > 30 && intValue <= 50) {
			ret = "中度污染";
		} else if (intValue > 50) {
			ret = "重度污染";
		}
		return ret;
	}
	


	public static String getTvocLevel(float value) {
		String ret = "——";
		// Uses the same scaling: 2.0 gives 200, still 轻度污染, and zero or less shows "——".
		int intValue = (int) (value * 100);
		if (intValue <= 0) {
			ret = "——";
		} else if (intValue > 0 && intValue <= 60) {
			ret = "符合标准";
		} else if (intValue > 60 && intValue <= 200) {
			ret = "轻度污染";
		} else if (intValue > 200 && intValue <= 500) {
			ret = "中度污染";
		} else if (intValue > 500) {
			ret = "重度污染";
		}
		return ret;
	}

	public static String getDrynessLevel(float value) {
		String ret = "——";
		// Bands are half-open [low, high), so 40 is 理想, and anything below 20, including
		// negatives, is 极干.
		if (value < 20) {
			ret = "极干";
		} else if (value >= 20 && value < 30) {
			ret = "干燥";
		} else if (value >= 30 && value < 40) {
			ret = "略干";
		} else if (value >= 40 && value < 56) {
			ret = "理想";
		} else if (value >= 56 && value < 67) {
			ret = "湿润";
		} else if (value >= 67 && value < 80) {
			ret = "潮湿";
		} else if (value >= 80) {
			ret = "极潮";
		}
		return ret;
	}

	public static String getTemperatureLevel(float value) {
		String ret = "——";
		// Bands are half-open, so 26 is 微热, not 舒适.
		if (value < -20) {
			ret = "酷寒";
		} else if (value >= -20 && value < -10) {
			ret = "严寒";
		} else if (value >= -10 && value < 0) {
			ret = "中寒";
		} else if (value >= 0 && value < 10) {
			ret = "微寒";
		} else if (value >= 10 && value < 20) {
			ret = "凉爽";
		} else if (value >= 20 && value < 26) {
			ret = "舒适";
		} else if (value >= 26 && value < 33) {
			ret = "微热";
		} else if (value >= 33 && value < 37) {
			ret = "炎热";
		} else if (value >= 37) {
			ret = "酷热";
		}
		return ret;
	}

	public static String getCo2Level(int value) {
		String ret = "——";
		// Zero or negative shows "——", and 1000 still falls in the first band.
		if (value <= 0) {
			ret = "——";
		} else if (value > 0 && value <= 1000) {
			ret = "空气清新";
		} else if (value > 1000 && value <= 2000) {
			ret = "轻度浑浊";
		} else if (value > 2000 && value <= 5000) {
			ret = "空气浑浊";
		} else if (value > 5000) {
			ret = "空气缺氧";
		}
		return ret;
	}
	


	public static String getAqiLevel(float value) {
		String ret = "";
		// Negative values match no band and return the empty string rather than "——".
		if (value >= 0 && value <= 35) {
			ret = "优";
		} else if (value >= 36 && value <= 75) {
			ret = "良";
		} else if (value >= 76 && value <= 115) {
			ret = "轻度污染";
		} else if (value >= 116 && value <= 150) {
			ret = "中度污染";
		} else if (value >= 151 && value <= 250) {
			ret = "重度污染";
		} else if (value >= 251) {
			ret = "严重污染";
		}
		return ret;
	}
	

	/**
	 * For types 1 to 5, every value branch yields the same success text, so only connType decides
	 * the result.
	 */
	public static String getConnectionStatus(int connType, float value) {
		String ret = "网络连接失败";
		switch (connType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			if (value >= 0 && value <= 0.2) {
				ret = "网络连接成功";
			} else if (value > 0.2 && value <= 0.8) {
				ret = "网络连接成功";
			} else if (value > 0.8) {
				ret = "网络连接成功";
			} else {
				ret = "网络连接成功";
			}
			break;
		default:
			ret = "网络连接失败";
			break;
		}
		return ret;
	}
}
