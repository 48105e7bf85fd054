/*
 * Bundles into one object a numeric state, several strings, lists of devices, online data and
 * notices, and single weather, outdoor weather, version, date-and-time and mimes objects. Each of
 * the sixteen fields has one plain getter and setter with no logic. A caller reads only the parts
 * that were set and finds null for the rest, or 0 for state, and nothing here validates values.
 */
package com.elvovia.newvair.sdk.module;

import java.util.List;

public class Response {
    private String checkDeviceExist;
    private DateAndTime dateAndTime;
    /**
     * The history list holds OnlineData, the same type as the single onlineData field, so both can
     * be read with the same code.
     */
    private List<OnlineData> deviceHistory;
    private List<Device> devicelist;
    private String ervmark;
    private Mimes mimes;
    private String networkStatus;
    private List<Notice> notices;
    private OnlineData onlineData;
    /**
     * The name is spelled oudoorweather and its accessors keep that spelling, getOudoorweather and
     * setOudoorweather, so callers must use it as written.
     */
    private OutDoorWeather oudoorweather;
    private String shoudongCheck;
    private String shoudongDelete;
    /**
     * A second Device list kept apart from devicelist; setting one never changes the other.
     */
    private List<Device> shoudongDevlist;
    /**
     * A primitive int, so an instance whose setState is never called reports 0 rather than null.
     */
    private int state;
    private Version version;
    private Weather weather;

    public String getCheckDeviceExist() {
        return this.checkDeviceExist;
    }

    public DateAndTime getDateAndTime() {
        return this.dateAndTime;
    }

    /**
     * List getters return the stored list itself, so changes made through the returned list show
     * up in this object, and an unset list comes back as null.
     */
    public List<OnlineData> getDeviceHistory() {
        return this.deviceHistory;
    }

    public List<Device> getDevicelist() {
        return this.devicelist;
    }

    public String getErvmark() {
        return this.ervmark;
    }

    public Mimes getMimes() {
        return this.mimes;
    }

    public String getNetworkStatus() {
        return this.networkStatus;
    }

    public List<Notice> getNotices() {
        return this.notices;
    }

    public OnlineData getOnlineData() {
        return this.onlineData;
    }

    public OutDoorWeather getOudoorweather() {
        return this.oudoorweather;
    }

    public String getShoudongCheck() {
        return this.shoudongCheck;
    }

    public String getShoudongDelete() {
        return this.shoudongDelete;
    }

    public List<Device> getShoudongDevlist() {
        return this.shoudongDevlist;
    }

    public int getState() {
        return this.state;
    }

    public Version getVersion() {
        return this.version;
    }

    public Weather getWeather() {
        return this.weather;
    }

    public void setCheckDeviceExist(String checkDeviceExist) {
        this.checkDeviceExist = checkDeviceExist;
    }

    public void setDateAndTime(DateAndTime dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setDeviceHistory(List<OnlineData> deviceHistory) {
        this.deviceHistory = deviceHistory;
    }

    public void setDevicelist(List<Device> devicelist) {
        this.devicelist = devicelist;
    }

    public void setErvmark(String ervmark) {
        this.ervmark = ervmark;
    }

    public void setMimes(Mimes mimes) {
        this.mimes = mimes;
    }

    public void setNetworkStatus(String networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    public void setOnlineData(OnlineData onlineData) {
        this.onlineData = onlineData;
    }

    public void setOudoorweather(OutDoorWeather oudoorweather) {
        this.oudoorweather = oudoorweather;
    }

    public void setShoudongCheck(String shoudongCheck) {
        this.shoudongCheck = shoudongCheck;
    }

    public void setShoudongDelete(String shoudongDelete) {
        this.shoudongDelete = shoudongDelete;
    }

    public void setShoudongDevlist(List<Device> shoudongDevlist) {
        this.shoudongDevlist = shoudongDevlist;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }
}
