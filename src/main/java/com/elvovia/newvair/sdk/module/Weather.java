package com.elvovia.newvair.sdk.module;

/**
 * Weather record in which every value stays a string as set. Temperature and WindPower are never
 * converted or checked.
 */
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

    public void setCityName(String CityName2) {
        this.CityName = CityName2;
    }

    public void setCountryName(String CountryName2) {
        this.CountryName = CountryName2;
    }

    public void setDeviceMac(String DeviceMac2) {
        this.DeviceMac = DeviceMac2;
    }

    public void setDisName(String DisName2) {
        this.DisName = DisName2;
    }

    public void setInfo(String Info2) {
        this.Info = Info2;
    }

    public void setProvinceName(String ProvinceName2) {
        this.ProvinceName = ProvinceName2;
    }

    public void setPt(String Pt2) {
        this.Pt = Pt2;
    }

    public void setTemperature(String Temperature2) {
        this.Temperature = Temperature2;
    }

    public void setWindDirect(String WindDirect2) {
        this.WindDirect = WindDirect2;
    }

    public void setWindPower(String WindPower2) {
        this.WindPower = WindPower2;
    }

    public String toString() {
        // Output starts with DeviceMac, not with the field declaration order. Unset fields print
        // as null.
        return "Weather [DeviceMac=" + this.DeviceMac + ", Temperature=" + this.Temperature + ", Info=" + this.Info + ", WindDirect=" + this.WindDirect + ", WindPower=" + this.WindPower + ", Pt=" + this.Pt + ", CountryName=" + this.CountryName + ", ProvinceName=" + this.ProvinceName + ", CityName=" + this.CityName + ", DisName=" + this.DisName + "]";
    }
}
