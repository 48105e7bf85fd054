package com.elvovia.newvair.sdk.module;

import java.util.List;

/**
 * A single holder for every kind of reply. Object fields stay null and state stays 0 until their
 * setters run. Callers must null-check any getter whose data was not filled in for the reply at
 * hand.
 */
public class Response {
    private String checkDeviceExist;
    private DateAndTime dateAndTime;
    private List<OnlineData> deviceHistory;
    private List<Device> devicelist;
    private String ervmark;
    private Mimes mimes;
    private String networkStatus;
    private List<Notice> notices;
    private OnlineData onlineData;
    private OutDoorWeather oudoorweather;
    private String shoudongCheck;
    private String shoudongDelete;
    private List<Device> shoudongDevlist;
    /**
     * Primitive, so it reads 0 when never set. An unset state cannot be told apart from a real 0.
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
     * Returns the stored list itself, not a copy. Changes made by the caller are visible through
     * this object.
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

    /**
     * The accessor names follow the field spelling oudoorweather. Renaming one side alone breaks
     * the pairing.
     */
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

    public void setCheckDeviceExist(String checkDeviceExist2) {
        this.checkDeviceExist = checkDeviceExist2;
    }

    public void setDateAndTime(DateAndTime dateAndTime2) {
        this.dateAndTime = dateAndTime2;
    }

    /**
     * Keeps the passed reference. A null argument clears the history rather than emptying it.
     */
    public void setDeviceHistory(List<OnlineData> deviceHistory2) {
        this.deviceHistory = deviceHistory2;
    }

    public void setDevicelist(List<Device> devicelist2) {
        this.devicelist = devicelist2;
    }

    public void setErvmark(String ervmark2) {
        this.ervmark = ervmark2;
    }

    public void setMimes(Mimes mimes2) {
        this.mimes = mimes2;
    }

    public void setNetworkStatus(String networkStatus2) {
        this.networkStatus = networkStatus2;
    }

    public void setNotices(List<Notice> notices2) {
        this.notices = notices2;
    }

    public void setOnlineData(OnlineData onlineData2) {
        this.onlineData = onlineData2;
    }

    public void setOudoorweather(OutDoorWeather oudoorweather2) {
        this.oudoorweather = oudoorweather2;
    }

    public void setShoudongCheck(String shoudongCheck2) {
        this.shoudongCheck = shoudongCheck2;
    }

    public void setShoudongDelete(String shoudongDelete2) {
        this.shoudongDelete = shoudongDelete2;
    }

    public void setShoudongDevlist(List<Device> shoudongDevlist2) {
        this.shoudongDevlist = shoudongDevlist2;
    }

    public void setState(int state2) {
        this.state = state2;
    }

    public void setVersion(Version version2) {
        this.version = version2;
    }

    public void setWeather(Weather weather2) {
        this.weather = weather2;
    }
}
