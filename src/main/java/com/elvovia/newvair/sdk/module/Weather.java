/*
 * Holds ten strings, each behind a plain getter and setter, and prints them all in toString.
 * Nothing is parsed or checked, so unset values read as null. The field here is WindDirect while
 * OutDoorWeather uses WindDir, so the two classes' accessors do not line up by name.
 */
package com.elvovia.newvair.sdk.module;

public class Weather {
    private String CityName;
    private String CountryName;
    private String DeviceMac;
    private String DisName;
    private String Info;
    private String ProvinceName;
    private String Pt;
    private String Temperature;
    private String WindDirect;
    private String WindPower;

    public String getCityName() {
        return this.CityName;
    }

    public String getCountryName() {
        return this.CountryName;
    }

    public String getDeviceMac() {
        return this.DeviceMac;
    }

    public String getDisName() {
        return this.DisName;
    }

    public String getInfo() {
        return this.Info;
    }

    public String getProvinceName() {
        return this.ProvinceName;
    }

    public String getPt() {
        return this.Pt;
    }

    public String getTemperature() {
        return this.Temperature;
    }

    public String getWindDirect() {
        return this.WindDirect;
    }

    public String getWindPower() {
        return this.WindPower;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public void setCountryName(String CountryName) {
        this.CountryName = CountryName;
    }

    public void setDeviceMac(String DeviceMac) {
        this.DeviceMac = DeviceMac;
    }

    public void setDisName(String DisName) {
        this.DisName = DisName;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public void setPt(String Pt) {
        this.Pt = Pt;
    }

    public void setTemperature(String Temperature) {
        this.Temperature = Temperature;
    }

    public void setWindDirect(String WindDirect) {
        this.WindDirect = WindDirect;
    }

    public void setWindPower(String WindPower) {
        this.WindPower = WindPower;
    }

    public String toString() {
        // Unlike the other model classes, values are printed without quotes. An empty string shows
        // as Info= and null as Info=null, and a value containing a comma cannot be told apart from
        // a field boundary. DeviceMac comes first, not in declaration order.
        return "Weather [DeviceMac=" + this.DeviceMac + ", Temperature=" + this.Temperature + ", Info=" + this.Info + ", WindDirect=" + this.WindDirect + ", WindPower=" + this.WindPower + ", Pt=" + this.Pt + ", CountryName=" + this.CountryName + ", ProvinceName=" + this.ProvinceName + ", CityName=" + this.CityName + ", DisName=" + this.DisName + "]";
    }
}
