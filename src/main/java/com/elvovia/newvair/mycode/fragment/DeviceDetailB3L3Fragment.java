/*
 * Shows one device's indoor air readings and an outdoor PM2.5 value, refreshed through
 * BaseFragment callbacks for data, outdoor data, time, weather and index changes, and forwards the
 * time, weather and index to MainActivity's mainFragment. onCreateView inflates and binds the
 * views, then onActivityCreated sets the Handler, the ColorHelper and the listeners; data
 * callbacks need all three, so they may only arrive after that. A radio group picks which reading
 * to chart; each choice posts a numbered message (6 to 10) to the Handler after dropping queued
 * messages with the same number. State shared with the rest of the app lives in AppPreferences:
 * the outdoor source choice, the last seen hour and the last device MAC.
 */
package com.elvovia.newvair.mycode.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.callback.ScrollStopListener;
import com.elvovia.newvair.mycode.input.RemoteKeyListener;
import com.elvovia.newvair.mycode.util.AirQualityUtils;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.mycode.view.ColorHelper;
import com.elvovia.newvair.mycode.view.LineGraphicView;
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.OnlineData;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.List;

public class DeviceDetailB3L3Fragment extends BaseFragment {
    /**
     * Passed to every RemoteKeyListener in onActivityCreated, so setKeyHandler must be called
     * before that callback or the listeners receive null.
     */
    private ScrollStopListener keyHandler;
    /**
     * Checked from onTimeChanged and from the first onDataChanged to make the group listener send
     * message 6.
     */
    public RadioButton b_rb_pm;
    private RadioButton b_rb_wendu, b_rb_co2, b_rb_tvoc, b_rb_shidu;
    private RadioGroup b_rg_fragment;

    private View rootView;

    private CommandDispatcher sdkInstance;
    private DeviceDataStore deviceRepository;


    private ShowPercentView_pm25 b_myShowPercentview;

    private TextView b_out_tv, b_pm25_tv, b_mac_tv;
    private TextView b_co2_num, b_co2_tv;
    private TextView b_tvoc_num, b_tvoc_tv;
    private TextView b_wendu_num, b_wendu_tv;
    private TextView b_shidu_num, b_shidu_tv;
    private TextView b_avgpm25, b_avgco2;

    public LineGraphicView b_lineGraphic;
    /**
     * Hour parsed from the latest time callback and compared with the hour kept in AppPreferences.
     */
    private int currentHour;
    ColorHelper colorHelper;

    private TextView b_tv_, b_tv_shinei, b_tv_bg, b_tv_shiwai;
    /**
     * Latest reading from onDataChanged; devicemac below is its MAC and decides when message 6 is
     * resent.
     */
    OnlineData onlineData;
    String devicemac;
    /**
     * Target of every message this fragment sends; it must be non-null before any radio check or
     * MAC change.
     */
    private Handler handler;


    /**
     * The handler is set by this constructor. A page that the system rebuilds through the no-arg
     * constructor takes it from HandlerHolder in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB3L3Fragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Leaves handler null; onActivityCreated fills it from HandlerHolder.
     */
    public DeviceDetailB3L3Fragment() {

    }

    /**
     * Binds every view field from rootView, so it must run after the layout is inflated; all later
     * callbacks write to these fields.
     */
    private void initViews() {
        b_myShowPercentview = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview);
        b_out_tv = (TextView) rootView.findViewById(R.id.out_tv);
        b_pm25_tv = (TextView) rootView.findViewById(R.id.pm25_tv);
        b_mac_tv = (TextView) rootView.findViewById(R.id.mac_tv);

        b_co2_num = (TextView) rootView.findViewById(R.id.co2_num);
        b_co2_tv = (TextView) rootView.findViewById(R.id.co2_tv);
        b_tvoc_num = (TextView) rootView.findViewById(R.id.tvoc_num);
        b_tvoc_tv = (TextView) rootView.findViewById(R.id.tvoc_tv);
        b_wendu_num = (TextView) rootView.findViewById(R.id.wendu_num);
        b_wendu_tv = (TextView) rootView.findViewById(R.id.wendu_tv);
        b_shidu_num = (TextView) rootView.findViewById(R.id.shidu_num);
        b_shidu_tv = (TextView) rootView.findViewById(R.id.shidu_tv);

        b_avgpm25 = (TextView) rootView.findViewById(R.id.avgpm25);
        b_avgco2 = (TextView) rootView.findViewById(R.id.avgco2);

        b_rg_fragment = (RadioGroup) rootView.findViewById(R.id.rg_fragment);
        b_rb_pm = (RadioButton) rootView.findViewById(R.id.rb_pm);
        b_rb_wendu = (RadioButton) rootView.findViewById(R.id.rb_wendu);
        b_rb_co2 = (RadioButton) rootView.findViewById(R.id.rb_co2);
        b_rb_tvoc = (RadioButton) rootView.findViewById(R.id.rb_tvoc);
        b_rb_shidu = (RadioButton) rootView.findViewById(R.id.rb_shidu);

        b_tv_ = (TextView) rootView.findViewById(R.id.tv_);
        b_tv_shinei = (TextView) rootView.findViewById(R.id.tv_shinei);
        b_tv_bg = (TextView) rootView.findViewById(R.id.tv_bg);
        b_tv_shiwai = (TextView) rootView.findViewById(R.id.tv_shiwai);
        b_lineGraphic = (LineGraphicView) rootView.findViewById(R.id.line_graphic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("acmeair: ========RightFragmentB3L3======================onCreateView========");
        // The view is not attached here; the fragment manager adds it to container itself.
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b3l3_new, container, false);
        sdkInstance = CommandDispatcher.getInstance();
        deviceRepository = DeviceDataStore.getInstance();
        initViews();
        return rootView;
    }

    @Override
    public void onIndexChanged(int index) {
        super.onIndexChanged(index);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(index);
    }
    public void setKeyHandler(ScrollStopListener keyHandler){
        this.keyHandler = keyHandler;
    }
    @Override
    public void onTimeChanged(DateAndTime dateAndTime) {
        super.onTimeChanged(dateAndTime);
        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(dateAndTime);
        /**
         * 小时变化时重新选中PM按钮，并保存当前小时
         */
        // The hour must be a numeric string; Integer.valueOf throws NumberFormatException
        // otherwise, and nothing here catches it.
        currentHour = Integer.valueOf(dateAndTime.getHour());
        // Example: stored hour 9, new hour "10" gives 10 != 9, so PM is re-checked, message 6 is
        // sent and 10 is stored. While hidden nothing is stored, so the first visible tick in that
        // hour still triggers.
        if (currentHour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            // Unchecking first makes setChecked(true) a real state change, so the group listener
            // runs even when PM was already checked.
            b_rb_pm.setChecked(false);
            b_rb_pm.setChecked(true);
            AppPreferences.setMyTime(getActivity(), currentHour);
        }
    }
    @Override
    public void onWeatherChanged(Weather weather) {
        super.onWeatherChanged(weather);
        ((MainActivity) getActivity()).mainFragment.showWeather(weather);
    }

    /**
     * Per instance: the first reading checks the PM button once, so the chart message goes out
     * only after data exists.
     */
    private boolean isFirst = true;

    @Override
    public void onDataChanged(WholeData data) {
        super.onDataChanged(data);
        // Data can arrive while the fragment is detached; without an Activity the preferences
        // below cannot be read.
        if (data == null || getActivity() == null) {
            return;
        }
        devicemac = data.getData().getDeviceMac();
        Logger.log("acmeair: ======" + devicemac);
        b_mac_tv.setText("设备MAC:" + devicemac);
        onlineData = data.getData();
        String out = null;
        try {
            // The stored choice is "pm25", "aqi", or else a device MAC whose own PM2.5 serves as
            // the outdoor value.
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                out = data.getData().getAQIPM25();
            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                out = data.getData().getAQIData();
            } else {
                // Manual devices are searched when the login was by MAC, the regular list
                // otherwise.
                List<Device> deviceList2;
                if (AppPreferences.isLoginByMac(getActivity())) {
                    deviceList2 = deviceRepository.getManualDeviceList();
                } else {
                    deviceList2 = deviceRepository.getDeviceList();
                }
                // The list's toString text is searched for the stored value as a presence test; if
                // absent, the choice falls back to "pm25" and the selected outdoor name and
                // expandable position (-1) are cleared.
                if (!deviceList2.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                    out = data.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                } else {
                    // There is no break, so each matching entry reads the same stored data again;
                    // the last match sets out.
                    for (int i = 0; i < deviceList2.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList2.get(i).getDeviceMac())) {
                            out = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // A missing, empty or "null"-containing value shows as "0" rather than failing.
        if ((out == null) || (out.contains("null")) || ("null".equals(out)) || ("".equals(out))) {
            out = "0";
        }

        b_out_tv.setText("室外PM2.5: " + out);
        // Example: "35.7" gives 35, which drives both the gauge and the level text.
        String pm = onlineData.getPM25();
        int pm25Value = 0;
        // A null or empty reading, or one containing "null" as the outdoor value may, keeps 0. A
        // decimal counts by its whole part.
        if (("".equals(pm)) || (pm == null) || (pm == "") || pm.contains("null")) {
        } else {
            pm25Value = Float.valueOf(pm).intValue();
        }
        b_myShowPercentview.setPercent(pm25Value);
        // The label comes from AirQualityUtils using the whole-number value, and ColorHelper
        // colours it from the same number.
        b_pm25_tv.setText(AirQualityUtils.getAqiLevel(pm25Value));
        // colorHelper is created in onActivityCreated, so data must not arrive before that callback
        // has run.
        colorHelper.setPm25Background(pm25Value, b_pm25_tv);
        String avgpm = onlineData.getAVGPM25();
        // Only null or empty becomes "0"; any other value must be an integer string, since
        // Integer.valueOf throws NumberFormatException on "12.5" or "null" and nothing catches it
        // here.
        if (("".equals(avgpm)) || (avgpm == null) || (avgpm == "")) {
            avgpm = "0";
        }
        String avgPmLevel = AirQualityUtils.getAqiLevel(Integer.valueOf(avgpm));
        b_avgpm25.setText("1小时PM2.5均值： " + avgpm + "  " + avgPmLevel);

        String avgc = onlineData.getAVGCO2();
        // Same rule as the PM average: the value must be an integer string or empty.
        if (("".equals(avgc)) || (avgc == null) || (avgc == "")) {
            avgc = "0";
        }
        String avgCo2Level = AirQualityUtils.getCo2Level(Integer.valueOf(avgc));
        b_avgco2.setText("24小时CO₂均值： " + avgc + "  " + avgCo2Level);

        String wendu = onlineData.getTemperature();
        // A float string is required; the number is shown through float-to-string, so "23" appears
        // as "23.0".
        float temperatureValue = 0;
        if (("".equals(wendu)) || (wendu == null) || (wendu == "")) {
            temperatureValue = Float.valueOf(0);
        } else {
            temperatureValue = Float.valueOf(wendu);
        }
        b_wendu_num.setText(temperatureValue + "");
        b_wendu_tv.setText(AirQualityUtils.getTemperatureLevel(temperatureValue));
        colorHelper.setTemperatureBackground(temperatureValue, b_wendu_tv);


        String shidu = onlineData.getHumidity();
        // Same float handling as the temperature, with the dryness level from AirQualityUtils.
        float humidityValue = 0;
        if (("".equals(shidu)) || (shidu == null) || (shidu == "")) {
            humidityValue = Float.valueOf(0);
        } else {
            humidityValue = Float.valueOf(shidu);
        }
        b_shidu_num.setText(humidityValue + "");
        b_shidu_tv.setText(AirQualityUtils.getDrynessLevel(humidityValue));
        colorHelper.setHumidityBackground(humidityValue, b_shidu_tv);


        String co2 = onlineData.getCO2();
        // CO2 must be an integer string; "412.0" would throw NumberFormatException.
        int co2Value = 0;
        if (("".equals(co2)) || (co2 == null) || (co2 == "")) {
            co2Value = 0;
        } else {
            co2Value = Integer.valueOf(co2);
        }

        b_co2_num.setText(co2Value + "");
        b_co2_tv.setText(AirQualityUtils.getCo2Level(co2Value));
        colorHelper.setCo2Background(co2Value, b_co2_tv);


        String tvoc = onlineData.getTVOC();
        // TVOC is parsed as a float, so decimals are accepted, unlike CO2.
        float tvocValue = 0;
        if (("".equals(tvoc)) || (tvoc == null) || (tvoc == "")) {
            tvocValue = Float.valueOf(0);
        } else {
            tvocValue = Float.valueOf(tvoc);
        }
        b_tvoc_num.setText(tvocValue + "");
        b_tvoc_tv.setText(AirQualityUtils.getTvocLevel(tvocValue));
        colorHelper.setTvocBackground(tvocValue, b_tvoc_tv);

        if (isFirst) {
            isFirst = false;
            b_rb_pm.setChecked(true);
        }
        /**
         * 设备MAC变化时保存新的MAC，并发送消息6
         */
        if (!devicemac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(), devicemac);
            // obtainMessage sets the handler as target, so getTarget() is that handler; removing
            // queued 6s first leaves at most one pending.
            Message message2 = handler.obtainMessage();
            message2.getTarget().removeMessages(6, null);
            message2.what = 6;
            message2.sendToTarget();
        }
    }

    /**
     * Only the outdoor label is updated. Unlike onDataChanged, the "pm25" and "aqi" choices get no
     * special branch, so any stored value missing from the list text resets the choice to "pm25".
     */
    @Override
    public void onOutdoorDataChanged(WholeData data) {
        super.onOutdoorDataChanged(data);
        if (data == null || getActivity() == null) {
            return;
        }
        String out = null;
        try {
            List<Device> deviceList2;
            if (AppPreferences.isLoginByMac(getActivity())) {
                deviceList2 = deviceRepository.getManualDeviceList();
            } else {
                deviceList2 = deviceRepository.getDeviceList();
            }
            // When the stored choice is found, the loop breaks at the first exact MAC match;
            // otherwise the stored value is reset even if it was "aqi".
            if (deviceList2.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                for (int i = 0; i < deviceList2.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList2.get(i).getDeviceMac())) {
                        out = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        break;
                    }
                }

            } else {
                // This fallback reads the PM2.5 AQI value from the outdoor data passed in.
                out = data.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(), null);
                AppPreferences.setExpandablePosition(getActivity(), -1);
            }
        } catch (Exception e) {
        }
        if ((out == null) || (out.contains("null")) || ("null".equals(out)) || ("".equals(out))) {
            out = "0";
        }

        b_out_tv.setText("室外PM2.5: " + out);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }

        System.out.println("========RightFragmentB3L3======================onActivityCreated========");
        // This must be created before the first onDataChanged call, which uses it.
        colorHelper = new ColorHelper();
        // Registered here rather than in onCreateView, since the handler it posts to may only be
        // set in this callback.
        b_rg_fragment.setOnCheckedChangeListener(new RadioCheckListener());
        // Each listener gets a distinct name together with the shared keyHandler, so remote key
        // events can tell the five buttons apart.
        b_rb_pm.setOnKeyListener(new RemoteKeyListener("rb_pm_B3L3",keyHandler));
        b_rb_wendu.setOnKeyListener(new RemoteKeyListener("rb_wendu_B3L3",keyHandler));
        b_rb_co2.setOnKeyListener(new RemoteKeyListener("rb_co2_B3L3",keyHandler));
        b_rb_tvoc.setOnKeyListener(new RemoteKeyListener("rb_tvoc_B3L3",keyHandler));
        b_rb_shidu.setOnKeyListener(new RemoteKeyListener("rb_shidu_B3L3",keyHandler));
    }

    /**
     * Maps the checked button to a message number: PM 6, wendu 7, shidu 8, tvoc 9, co2 10. Only PM
     * shows the four labels around the chart; every other choice hides them.
     */
    class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Obtained before the switch; an id matching no case sends nothing.
            Message message2 = handler.obtainMessage();
            switch (checkedId) {
                case R.id.rb_pm:
                    b_tv_shiwai.setVisibility(View.VISIBLE);
                    b_tv_bg.setVisibility(View.VISIBLE);
                    b_tv_.setVisibility(View.VISIBLE);
                    b_tv_shinei.setVisibility(View.VISIBLE);
                    // Removing queued messages of the same number before sending keeps fast
                    // repeated taps from stacking that message.
                    message2.getTarget().removeMessages(6, null);
                    message2.what = 6;
                    message2.sendToTarget();
                    break;
                case R.id.rb_wendu:
                    b_tv_shiwai.setVisibility(View.GONE);
                    b_tv_bg.setVisibility(View.GONE);
                    b_tv_.setVisibility(View.GONE);
                    b_tv_shinei.setVisibility(View.GONE);
                    message2.getTarget().removeMessages(7, null);
                    message2.what = 7;
                    message2.sendToTarget();
                    break;
                case R.id.rb_shidu:
                    b_tv_shiwai.setVisibility(View.GONE);
                    b_tv_bg.setVisibility(View.GONE);
                    b_tv_.setVisibility(View.GONE);
                    b_tv_shinei.setVisibility(View.GONE);
                    message2.getTarget().removeMessages(8, null);
                    message2.what = 8;
                    message2.sendToTarget();
                    break;
                case R.id.rb_co2:
                    b_tv_shiwai.setVisibility(View.GONE);
                    b_tv_bg.setVisibility(View.GONE);
                    b_tv_.setVisibility(View.GONE);
                    b_tv_shinei.setVisibility(View.GONE);
                    message2.getTarget().removeMessages(10, null);
                    message2.what = 10;
                    message2.sendToTarget();
                    break;
                // Note that tvoc sends 9 and co2 sends 10, not the button order in the layout.
                case R.id.rb_tvoc:
                    b_tv_shiwai.setVisibility(View.GONE);
                    b_tv_bg.setVisibility(View.GONE);
                    b_tv_.setVisibility(View.GONE);
                    b_tv_shinei.setVisibility(View.GONE);
                    message2.getTarget().removeMessages(9, null);
                    message2.what = 9;
                    message2.sendToTarget();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Only logs; the views keep the last readings until the next data callback.
        super.onResume();
        System.out.println("============RightFragmentB3L3========resume");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
