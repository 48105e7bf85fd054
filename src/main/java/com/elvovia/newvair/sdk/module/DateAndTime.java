/*
 * Holds the seven parts of a server time as strings, each set separately and none parsed or
 * checked, so any value, null included, is kept as given. Only the hour can be read back. toString
 * prints all seven in field order, and a part never set shows as "null".
 */
package com.elvovia.newvair.sdk.module;

/**
 * 服务器时间 (D2S_GetServerFullTime 的 年,月,日,时,分,秒,星期), every value kept as the string sent.
 */
public class DateAndTime {
    private String year;
    private String month;
    private String day;
    private String hour;
    private String min;
    private String sec;
    private String week;

    /**
     * Returns null until setHour has been called.
     */
    public String getHour() {
        return this.hour;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String toString() {
        return "DateAndTime [year=" + this.year + ", month=" + this.month + ", day=" + this.day + ", hour=" + this.hour
                + ", min=" + this.min + ", sec=" + this.sec + ", week=" + this.week + "]";
    }
}
