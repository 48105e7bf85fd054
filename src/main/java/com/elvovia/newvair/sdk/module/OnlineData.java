/*
 * Holds one device's current readings alongside city air-quality data: PM2.5, PA, TVOC, CO2,
 * temperature and humidity, plus AQI values, city name and averages for PM2.5 and CO2. Every field
 * is a String, so numeric use needs parsing, and a value never set stays null.
 */
package com.elvovia.newvair.sdk.module;

public class OnlineData {


    /**
     * DeviceType, DeviceName and DeviceMac use the same capitalized names as in Device.
     */
    private String DeviceType;

    private String DeviceName;

    private String DeviceMac;

    /**
     * Readings such as PM25, TVOC and CO2 are kept as text, so a value like 35 arrives as the
     * string 35 and must be converted before arithmetic.
     */
    private String PM25;

    private String PA;

    private String TVOC;

    private String CO2;

    private String Temperature;

    private String Humidity;

    private String AQIPM25;

    private String CityName;

    private String AQIData;

    /**
     * The average fields are named AvgPM25 and AvgCO2, while their accessors and toString labels
     * use AVG in capitals; anything keyed by field name sees the Avg spelling.
     */
    private String AvgPM25;

    private String AvgCO2;
    /**
     * Accessors are plain reads and writes, with no parsing or validation of the string values.
     */
    public String getAQIData() {
        return AQIData;
    }

    public String getAQIPM25() {
        return AQIPM25;
    }

    public String getAVGCO2() {
        return AvgCO2;
    }

    public String getAVGPM25() {
        return AvgPM25;
    }

    public String getCO2() {
        return CO2;
    }

    public String getCityName() {
        return CityName;
    }

    public String getDeviceMac() {
        return DeviceMac;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getHumidity() {
        return Humidity;
    }

    public String getPA() {
        return PA;
    }

    public String getPM25() {
        return PM25;
    }

    public String getTVOC() {
        return TVOC;
    }

    public String getTemperature() {
        return Temperature;
    }

    public void setAQIData(String AQIData) {
        this.AQIData = AQIData;
    }

    public void setAQIPM25(String AQIPM25) {
        this.AQIPM25 = AQIPM25;
    }

    public void setAVGCO2(String AVGCO2) {
        this.AvgCO2 = AVGCO2;
    }

    public void setAVGPM25(String AVGPM25) {
        this.AvgPM25 = AVGPM25;
    }

    public void setCO2(String CO2) {
        this.CO2 = CO2;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public void setDeviceMac(String DeviceMac) {
        this.DeviceMac = DeviceMac;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public void setDeviceType(String DeviceType) {
        this.DeviceType = DeviceType;
    }

    public void setHumidity(String Humidity) {
        this.Humidity = Humidity;
    }

    public void setPA(String PA) {
        this.PA = PA;
    }

    public void setPM25(String PM25) {
        this.PM25 = PM25;
    }

    public void setTVOC(String TVOC) {
        this.TVOC = TVOC;
    }

    public void setTemperature(String Temperature) {
        this.Temperature = Temperature;
    }

    /**
     * Each value is wrapped in single quotes and the averages are labeled AVGPM25 and AVGCO2; a
     * null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "OnlineData{" +
                "DeviceType='" + DeviceType + '\'' +
                ", DeviceName='" + DeviceName + '\'' +
                ", DeviceMac='" + DeviceMac + '\'' +
                ", PM25='" + PM25 + '\'' +
                ", PA='" + PA + '\'' +
                ", TVOC='" + TVOC + '\'' +
                ", CO2='" + CO2 + '\'' +
                ", Temperature='" + Temperature + '\'' +
                ", Humidity='" + Humidity + '\'' +
                ", AQIPM25='" + AQIPM25 + '\'' +
                ", CityName='" + CityName + '\'' +
                ", AQIData='" + AQIData + '\'' +
                ", AVGPM25='" + AvgPM25 + '\'' +
                ", AVGCO2='" + AvgCO2 + '\'' +
                '}';
    }
}
