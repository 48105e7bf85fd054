/*
 * Formats the current date and time as strings, and maps today's weekday to a Monday-first index
 * and its Chinese name. getWeekdayName is built on getWeekdayIndex, so both use the fixed GMT+8
 * zone. formatDate and formatTime use the device's default zone, so near midnight the date and the
 * weekday can disagree.
 */
package com.elvovia.newvair.mycode.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期时间方法封装类.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * 格式化日期数据
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // pattern gives a four-digit year, then a zero-padded month and day, separated by slashes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 格式化时间数据
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime() {
        // 24-hour clock with zero padding: quarter past two in the afternoon gives "14:15".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    /**
     * 中国星期几对应后台的星期几的参数值
     * 1:Sunday、2:Monday、3:Tuesday、4:Wednesday、5:Thursday、6:Friday、7:Saturday
     */
    public static int getWeekdayIndex() {
        int num = 0;
        Calendar c = Calendar.getInstance();
        // Uses a fixed offset instead of the device zone, so the weekday is the same on any
        // device.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); // 时区设置
        // Calendar numbers days from 1 for Sunday to 7 for Saturday.
        int week = c.get(Calendar.DAY_OF_WEEK);
        String weekZh = String.valueOf(week);
        // 满足0~6
        if ("1".equals(weekZh)) {
            num = 6;
        } else if ("2".equals(weekZh)) {
            num = 0;
        } else if ("3".equals(weekZh)) {
            num = 1;
        } else if ("4".equals(weekZh)) {
            num = 2;
        } else if ("5".equals(weekZh)) {
            num = 3;
        } else if ("6".equals(weekZh)) {
            num = 4;
        } else if ("7".equals(weekZh)) {
            num = 5;
        }
        return num;
    }

    /**
     * 返回中文星期名称
     */

    public static String getWeekdayName() {
        String weekdayName = "";
        int weekdayIndex = getWeekdayIndex();
        // Index 0 is Monday through index 6 for Sunday. getWeekdayIndex only returns 0 to 6, so
        // the empty default stays unused.
        switch (weekdayIndex) {
            case 0:
                weekdayName = "星期一";
                break;
            case 1:
                weekdayName = "星期二";
                break;
            case 2:
                weekdayName = "星期三";
                break;
            case 3:
                weekdayName = "星期四";
                break;
            case 4:
                weekdayName = "星期五";
                break;
            case 5:
                weekdayName = "星期六";
                break;
            case 6:
                weekdayName = "星期日";
                break;

        }
        return weekdayName;
    }

}
