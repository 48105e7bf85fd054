/*
 * Plain holder for one device's description: type, name, MAC, online flag, QR content and the
 * location fields CityName, CountryID, ProID, CityID and DisID, all kept as strings with getters
 * and setters.
 */
package com.elvovia.newvair.sdk.module;

public class Device {
    /**
     * Field names keep their capitalized form; any reflection-based mapping keyed on field names,
     * such as Gson's default, would match keys spelled exactly this way.
     */
    private String DeviceType;

    private String DeviceName;

    private String DeviceMac;

    /**
     * The online state is a string, not a boolean, so callers compare its text.
     */
    private String IsOnLine;

    private String QR;

    private String CityName;

    private String CountryID;

    private String ProID;

    private String CityID;

    private String DisID;

    /**
     * Getters and setters are plain field access with no validation or null handling.
     */
    public String getCityID() {
        return CityID;
    }

    public String getCityName() {
        return CityName;
    }

    public String getCountryID() {
        return CountryID;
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

    public String getDisID() {
        return DisID;
    }

    public String getIsOnLine() {
        return IsOnLine;
    }

    public String getProID() {
        return ProID;
    }

    public String getQR() {
        return QR;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public void setCountryID(String CountryID) {
        this.CountryID = CountryID;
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

    public void setDisID(String DisID) {
        this.DisID = DisID;
    }

    public void setIsOnLine(String IsOnLine) {
        this.IsOnLine = IsOnLine;
    }

    public void setProID(String ProID) {
        this.ProID = ProID;
    }

    public void setQR(String QR) {
        this.QR = QR;
    }

    /**
     * The output is labeled DeviceList rather than Device and lists fields in declaration order.
     */
    @Override
    public String toString() {
        return "DeviceList [DeviceType=" + DeviceType + ", DeviceName="
                + DeviceName + ", DeviceMac=" + DeviceMac + ", IsOnLine="
                + IsOnLine + ", QR=" + QR + ", CityName=" + CityName
                + ", CountryID=" + CountryID + ", ProID=" + ProID + ", CityID="
                + CityID + ", DisID=" + DisID + "]";
    }

}
