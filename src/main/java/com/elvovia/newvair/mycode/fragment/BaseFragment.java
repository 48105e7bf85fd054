package com.elvovia.newvair.mycode.fragment;

import android.support.v4.app.Fragment;

import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

/**
 * 设备详情页的基类。DeviceListFragment 通过这五个方法把数据推给每个详情页，子类覆盖时先调用 super。
 */
public class BaseFragment extends Fragment {

    /**
     * 网络图标，index 是 AirQualityUtils.getWifiIcon 给出的 drawable id
     */
    public void onIndexChanged(int index) {
    }

    /**
     * 服务器时间
     */
    public void onTimeChanged(DateAndTime dateAndTime) {
    }

    /**
     * 天气
     */
    public void onWeatherChanged(Weather weather) {
    }

    /**
     * 显示设备的数据
     */
    public void onDataChanged(WholeData data) {
    }

    /**
     * 被选为室外数据来源的设备的数据
     */
    public void onOutdoorDataChanged(WholeData data) {
    }
}
