/*
 * Turns decoded device messages into updates of the shared DeviceDataStore, then tells every
 * registered listener which kind of data changed. Each update method parses its payload (JSON, a
 * comma list or a raw string) and writes the result into store.response, and sometimes into
 * per-device WholeData. It then loops over store.listeners in order. Listeners are called even
 * when no payload came, so they read the store rather than receive the data. The store singleton
 * is fetched once in the constructor, and retryCount is the only state the notifier keeps itself,
 * carried from one device-exist reply to the next.
 */
package com.elvovia.newvair.sdk.core;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;

import com.elvovia.newvair.sdk.display.JsonUtil;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Mimes;
import com.elvovia.newvair.sdk.module.Notice;
import com.elvovia.newvair.sdk.module.OnlineData;
import com.elvovia.newvair.sdk.module.OutDoorWeather;
import com.elvovia.newvair.sdk.module.Version;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.List;

/**
 *   消息解析完成后 通知的列表所有的监听
 *
 */
public class DeviceDataNotifier {
    private   DeviceDataStore store;
    public DeviceDataNotifier(){
        store = DeviceDataStore.getInstance();
    }

    /**
     * 设备存在检查的剩余重试次数
     */
    private  int  retryCount=10;


    /**
     * Only updates a device the store already knows. When store.getWholeData returns null for the
     * mac, the reading is not kept for that device.
     */
    private void saveOnlineData(OnlineData data, String mac) {
        WholeData wholeData=store.getWholeData(mac);
        if(wholeData!=null){
            wholeData.setData(data);
            store.putWholeData(wholeData);
        }
    }

    public void notifyUserScanComplete(){
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onUserScanComplete();
        }
    }

    public void updateErvmark(String result){
        if(result!=null&&""!=result){
            store.response.setErvmark(result);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onErvMarkChanged();
        }
    }

    public void notifyDataError(){
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onDataError();
        }
    }

    /**
     * Each listed device gets a new WholeData that holds only its QR value, handed to the store
     * under the device's mac.
     */
    public void updateDeviceList(String json){
        if(json!=null&&""!=json){
            List<Device> devList = JsonUtil.fromJsonList(json, Device.class);
            for (int i=0;i<devList.size();i++){
                WholeData data=new WholeData();
                data.setQR(devList.get(i).getQR());
                store.putWholeDataByMac(devList.get(i).getDeviceMac(), data);
            }
            store.response.setDevicelist(devList);
        }
        for(int i=0; i< store.listeners.size(); i++){
            store.listeners.get(i).onDeviceListChanged();
        }
    }

    public void notifyHello(){
        // Listeners are greeted on a new background thread, one per second, so onHello runs off
        // the caller's thread and the caller does not wait. With three listeners, the last is
        // greeted about two seconds after the first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<store.listeners.size();i++){
                    store.listeners.get(i).onHello();
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    public void updateMimes(String json){
        if(json!=null&&""!=json){
            Mimes mimes= JsonUtil.fromJson(json, Mimes.class);
            store.response.setMimes(mimes);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onMimesChanged();
        }
    }

    public void updateOutdoorWeather(String json){
        if(json!=null&&""!=json){
            OutDoorWeather outDoorWeather= JsonUtil.fromJson(json, OutDoorWeather.class);
            store.response.setOudoorweather(outDoorWeather);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onOutDoorWeatherChanged();
        }
    }

    public void updateNotices(String json){
        if(json!=null&&""!=json){
            List<Notice> noticeList= JsonUtil.fromJsonList(json, Notice.class);
            store.response.setNotices(noticeList);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onNoticesChanged();
        }
    }

    public void updateDeviceHistory(String json){
        if(json!=null&&""!=json){
            List<OnlineData> historyList= JsonUtil.fromJsonList(json, OnlineData.class);
            // Each history record is stored under its own device mac, so one reply can update
            // several devices.
            for (int i=0;i<historyList.size();i++){
                saveOnlineData(historyList.get(i),historyList.get(i).getDeviceMac());
            }
            store.response.setDeviceHistory(historyList);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onDeviceHistoryChanged();
        }
    }

    public void updateWeather(String json){
        if(json!=null&&""!=json){
            Weather weather= JsonUtil.fromJson(json, Weather.class);
            store.putWeather(weather);
            store.response.setWeather(weather);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onWeatherChanged();
        }
    }

    /**
     * 解析实时数据 并保存之
     * @param json
     */
    public void updateOnlineData(String json){
        if(json!=null&&!"".equals(json)){
            OnlineData data= JsonUtil.fromJson(json, OnlineData.class);
            saveOnlineData(data,data.getDeviceMac());
            store.response.setOnlineData(data);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onOnlineDataChanged();
        }
    }
   public void updateVersion(String jsonData){
       Log.d("taggg.................","onUpdateVersionJsonData");
       if(jsonData!=null&&""!=jsonData){
           Version version= JsonUtil.fromJson(jsonData, Version.class);
           store.response.setVersion(version);
       }
       for(int i=0;i<store.listeners.size();i++){
           store.listeners.get(i).onVersionChanged();
       }
   }


    /**
     * 设备存在检查的结果；包含"0"时重新检查，次数用尽后不再通知
     */
    public void updateDeviceExist(String jsonData){
        if(jsonData!=null&&""!=jsonData){
            store.response.setCheckDeviceExist(jsonData);
            // A reply containing "0" waits one second on the calling thread, uses up one retry and
            // asks the dispatcher to check the current mac again, then notifies the listeners.
            // Starting from 10, the tenth "0" in a row brings the count to 0 and returns before
            // the listeners are told, so nine rechecks are sent. While the count stays at or below
            // 0, every further "0" returns the same way.
            if(jsonData.contains("0")){
                SystemClock.sleep(1000);
                retryCount--;
                if(retryCount<=0){
                   return;
                }
                String currentMac = CommandDispatcher.getInstance().getCurrentMac();
                CommandDispatcher.getInstance().checkDeviceExist(currentMac);
            }else if(retryCount!=10){
                retryCount=10;
            }
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onDeviceExistChanged();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void updateDateTime(String jsonData){
        if(jsonData!=null&&""!=jsonData){
            // The payload must hold at least seven comma-separated fields, in the order year,
            // month, day, hour, minute, second, week. With fewer fields, the array access throws
            // ArrayIndexOutOfBoundsException and no listener is told.
            String[] datas= jsonData.split(",");
            DateAndTime dateAndTime=new DateAndTime();
            dateAndTime.setYear(datas[0]);
            dateAndTime.setMonth(datas[1]);
            dateAndTime.setDay(datas[2]);
            dateAndTime.setHour(datas[3]);
            dateAndTime.setMin(datas[4]);
            dateAndTime.setSec(datas[5]);
            dateAndTime.setWeek(datas[6]);
            store.response.setDateAndTime(dateAndTime);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onDateTimeChanged();
        }
    }

    /**
     * 手动检查结果的中转
     */
    public void updateManualCheck(String jsonData){
        if(jsonData!=null&&""!=jsonData){
            store.response.setShoudongCheck(jsonData);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onManualCheckChanged();
        }
    }

    public void updateManualDelete(String jsonData){
        if(jsonData!=null&&""!=jsonData){
           store.response.setShoudongDelete(jsonData);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onManualDeleted();
        }
    }

    public void updateManualDeviceList(String json){
        // A reply of exactly "0" means no list. Nothing is parsed and the stored manual list stays
        // as it was, but the listeners are still told.
        if(!"0".equals(json)&&json!=null&&""!=json){
            List<Device> devList = JsonUtil.fromJsonList(json, Device.class);
            for (int i=0;i<devList.size();i++){
                WholeData data=new WholeData();
                data.setQR(devList.get(i).getQR());
                store.putWholeDataByMac(devList.get(i).getDeviceMac(), data);
            }

            store.response.setShoudongDevlist(devList);
        }
        for(int i=0;i<store.listeners.size();i++){
            store.listeners.get(i).onManualListChanged();
        }
    }


}
