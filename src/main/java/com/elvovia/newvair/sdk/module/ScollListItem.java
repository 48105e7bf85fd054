/*
 * Holds nine strings, each behind a plain getter and setter, and renders them all in toString.
 * Nothing is parsed or computed, so unset values read as null.
 */
package com.elvovia.newvair.sdk.module;

public class ScollListItem {
    /**
     * The two averages are stored exactly as given to their setters and are not computed from co2
     * or pm25 anywhere in this class.
     */
    private String avgco2;
    private String avgpm25;
    private String co2;
    private String deviceName;
    private String deviceType;
    private String humi;
    private String pm25;
    private String temp;
    private String tvoc;

    public String getAvgco2() {
        return this.avgco2;
    }

    public String getAvgpm25() {
        return this.avgpm25;
    }

    public String getCo2() {
        return this.co2;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getHumi() {
        return this.humi;
    }

    public String getPm25() {
        return this.pm25;
    }

    public String getTemp() {
        return this.temp;
    }

    public String getTvoc() {
        return this.tvoc;
    }

    public void setAvgco2(String avgco2) {
        this.avgco2 = avgco2;
    }

    public void setAvgpm25(String avgpm25) {
        this.avgpm25 = avgpm25;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setHumi(String humi) {
        this.humi = humi;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setTvoc(String tvoc) {
        this.tvoc = tvoc;
    }

    /**
     * Prints deviceName and deviceType first and the two averages last, not in declaration order.
     * Unset fields appear as 'null' inside the quotes.
     */
    public String toString() {
        return "ScollListItem{deviceName='" + this.deviceName + '\'' + ", deviceType='" + this.deviceType + '\'' + ", pm25='" + this.pm25 + '\'' + ", temp='" + this.temp + '\'' + ", humi='" + this.humi + '\'' + ", co2='" + this.co2 + '\'' + ", tvoc='" + this.tvoc + '\'' + ", avgpm25='" + this.avgpm25 + '\'' + ", avgco2='" + this.avgco2 + '\'' + '}';
    }
}
