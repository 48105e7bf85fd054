/*
 * Process-wide singleton holding data received from the server. Most getters read straight through
 * to one shared Response object, which is public so other code can set or fill it. Two side maps
 * keep Weather and WholeData per device, keyed by MAC. DataListener is a callback class whose
 * methods do nothing until a subclass overrides them; the store only collects listeners.
 */
package com.elvovia.newvair.sdk.core;

import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Mimes;
import com.elvovia.newvair.sdk.module.Notice;
import com.elvovia.newvair.sdk.module.OnlineData;
import com.elvovia.newvair.sdk.module.OutDoorWeather;
import com.elvovia.newvair.sdk.module.Response;
import com.elvovia.newvair.sdk.module.ScollListItem;
import com.elvovia.newvair.sdk.module.Version;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Centralized in-memory store for all server-synced device data.
 */
public class DeviceDataStore {
    private static DeviceDataStore instance = new DeviceDataStore();

    public Response response = new Response();
    /**
     * addListener neither removes nor deduplicates, so a listener added twice is held twice.
     */
    public List<DataListener> listeners = new ArrayList<DataListener>();
    private List<ScollListItem> scrollListItems = new ArrayList<ScollListItem>();
    /**
     * Keyed by the weather's device MAC; a later Weather for the same MAC replaces the earlier
     * one.
     */
    private Map<String, Weather> weatherByMac = new HashMap<String, Weather>();
    /**
     * LinkedHashMap keeps MACs in first-insertion order; putting an existing MAC replaces its
     * value without moving it.
     */
    private Map<String, WholeData> wholeDataByMac = new LinkedHashMap<String, WholeData>();

    public static DeviceDataStore getInstance() {
        return instance;
    }

    private DeviceDataStore() {}

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public Version getVersion() {
        return response.getVersion();
    }

    public List<Device> getDeviceList() {
        return response.getDevicelist();
    }

    public List<Device> getManualDeviceList() {
        return response.getShoudongDevlist();
    }

    public String getErvMark() {
        return response.getErvmark();
    }

    public DateAndTime getDateAndTime() {
        return response.getDateAndTime();
    }

    /**
     * Linear scan that returns the type of the first device whose MAC equals mac. It returns ""
     * when the list is null or no device matches.
     */
    public String getDeviceType(String mac) {
        List<Device> devices = response.getDevicelist();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDeviceMac().equals(mac)) {
                    return devices.get(i).getDeviceType();
                }
            }
        }
        return "";
    }

    public Weather getWeather() {
        return response.getWeather();
    }

    public OutDoorWeather getOutDoorWeather() {
        return response.getOudoorweather();
    }

    public List<Notice> getNotices() {
        return response.getNotices();
    }

    public OnlineData getOnlineData() {
        return response.getOnlineData();
    }

    public Mimes getMimes() {
        return response.getMimes();
    }

    public String getManualCheck() {
        return response.getShoudongCheck();
    }

    public String getManualDelete() {
        return response.getShoudongDelete();
    }

    /**
     * Same lookup as getDeviceType, but over the manual list.
     */
    public String getManualDeviceType(String mac) {
        List<Device> manualList = response.getShoudongDevlist();
        if (manualList != null) {
            for (int i = 0; i < manualList.size(); i++) {
                if (manualList.get(i).getDeviceMac().equals(mac)) {
                    return manualList.get(i).getDeviceType();
                }
            }
        }
        return "";
    }

    public WholeData getWholeData(String mac) {
        // Returns null for a MAC that was never stored.
        return wholeDataByMac.get(mac);
    }

    public void putWeather(Weather weather) {
        if (weather != null) {
            weatherByMac.put(weather.getDeviceMac(), weather);
        }
    }

    public void putWholeDataByMac(String mac, WholeData data) {
        // A null MAC or null data is ignored, so the map holds no null keys or values.
        if (mac != null && data != null) {
            wholeDataByMac.put(mac, data);
        }
    }

    public void putWholeData(WholeData data) {
        // data itself must not be null. The key comes from the nested OnlineData, and when that is
        // null nothing is stored.
        OnlineData onlineData = data.getData();
        if (onlineData != null) {
            putWholeDataByMac(onlineData.getDeviceMac(), data);
        }
    }

    /**
     * Inner, non-static class, so instances need an enclosing store, e.g. store.new DataListener()
     * { ... }. Every method is empty, so a subclass overrides only the events it needs.
     */
    public class DataListener {
        public void onDeviceListChanged() {}
        public void onWeatherChanged() {}
        public void onNoticesChanged() {}
        public void onUserScanComplete() {}
        public void onDeviceHistoryChanged() {}
        public void onVersionChanged() {}
        public void onErvMarkChanged() {}
        public void onMimesChanged() {}
        public void onOnlineDataChanged() {}
        public void onDateTimeChanged() {}
        public void onHello() {}
        public void onManualCheckChanged() {}
        public void onDeviceExistChanged() {}
        public void onDataError() {}
        public void onManualDeleted() {}
        public void onManualListChanged() {}
        public void onOutDoorWeatherChanged() {}
    }
}
