package com.elvovia.newvair.sdk.module;

/**
 * One list row of readings and averages, all as strings. Numeric parsing and validation are left
 * to whoever reads them.
 */
public class ScollListItem {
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

    public void setAvgco2(String avgco22) {
        this.avgco2 = avgco22;
    }

    public void setAvgpm25(String avgpm252) {
        this.avgpm25 = avgpm252;
    }

    public void setCo2(String co22) {
        this.co2 = co22;
    }

    public void setDeviceName(String deviceName2) {
        this.deviceName = deviceName2;
    }

    public void setDeviceType(String deviceType2) {
        this.deviceType = deviceType2;
    }

    public void setHumi(String humi2) {
        this.humi = humi2;
    }

    public void setPm25(String pm252) {
        this.pm25 = pm252;
    }

    public void setTemp(String temp2) {
        this.temp = temp2;
    }

    public void setTvoc(String tvoc2) {
        this.tvoc = tvoc2;
    }

    /**
     * Prints all nine fields, name and type first. Unset fields show as null.
     */
    public String toString() {
        return "ScollListItem{deviceName='" + this.deviceName + '\'' + ", deviceType='" + this.deviceType + '\'' + ", pm25='" + this.pm25 + '\'' + ", temp='" + this.temp + '\'' + ", humi='" + this.humi + '\'' + ", co2='" + this.co2 + '\'' + ", tvoc='" + this.tvoc + '\'' + ", avgpm25='" + this.avgpm25 + '\'' + ", avgco2='" + this.avgco2 + '\'' + '}';
    }
}
