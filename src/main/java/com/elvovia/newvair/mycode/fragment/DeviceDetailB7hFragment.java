/*
 * Shows one device's PA reading, temperature and humidity with an outdoor PM2.5 figure, and asks a
 * shared Handler for chart data when the selected reading changes. Views are bound in
 * onCreateView. onActivityCreated then supplies the handler if none was passed, creates
 * colorHelper and attaches the listeners, so data callbacks need both to have run. onDataChanged
 * picks the outdoor source from a stored preference and parses the readings into floats for the
 * percent views, level texts and colours. It sends message 11 when the device MAC changes.
 * Checking a radio sends 11, 7 or 8, first dropping any still-queued message with the same code.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_b5j;
import com.elvovia.newvair.mycode.view.ShowPercentView_shidu;
import com.elvovia.newvair.mycode.view.ShowPercentView_wendu;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.OnlineData;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.List;

/**
 * Holds only views and per-reading values. The stored hour, the stored device name and the outdoor
 * source choice live in AppPreferences.
 */
public class DeviceDetailB7hFragment extends BaseFragment {
    /**
     * Target of every message sent here. getTarget() on an obtained message returns this handler,
     * and removeMessages uses that.
     */
    private Handler handler;
    private CommandDispatcher deviceManager;
    private DeviceDataStore dataManager;
    /**
     * Stays true until the first onDataChanged reaches its end, which checks the PA radio once.
     */
    private boolean firstLoad = true;
    /**
     * Hour from the latest onTimeChanged, compared with the hour stored in AppPreferences.
     */
    private int hour;
    private ColorHelper colorHelper;
    private ScrollStopListener callback;
    private View rootView;
    /**
     * MAC from the latest reading. A change from the stored device name sends message 11.
     */
    private String deviceMac;
    private TextView macText, paText, outdoorText, tempText, humText;
    private RadioGroup radioGroup;
    public RadioButton paRadio;
    private RadioButton tempRadio, humRadio;
    public LineGraphicView lineGraph;
    private ShowPercentView_b5j paPercent;
    private ShowPercentView_wendu tempPercent;
    private ShowPercentView_shidu humPercent;

    public DeviceDetailB7hFragment() {
    }

    /**
     * Sets handler. The check listener and onDataChanged call handler.obtainMessage(); an instance
     * recreated by Android through the no-arg constructor takes it from HandlerHolder in
     * onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB7hFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Needs rootView inflated first. Fields are used later without null checks, so an id missing
     * from the layout shows up as a NullPointerException at first use.
     */
    private void bindViews() {
        paPercent = (ShowPercentView_b5j) rootView.findViewById(R.id.myshowPercentview_pa);
        tempPercent = (ShowPercentView_wendu) rootView.findViewById(R.id.myshowPercentview_wendu);
        humPercent = (ShowPercentView_shidu) rootView.findViewById(R.id.myshowPercentview_shidu);
        macText = (TextView) rootView.findViewById(R.id.mac_tv);
        lineGraph = (LineGraphicView) rootView.findViewById(R.id.line_graphic);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);
        paRadio = (RadioButton) rootView.findViewById(R.id.rb_pa);
        tempRadio = (RadioButton) rootView.findViewById(R.id.rb_wendu);
        humRadio = (RadioButton) rootView.findViewById(R.id.rb_shidu);
        paText = (TextView) rootView.findViewById(R.id.pm25_tv);
        tempText = (TextView) rootView.findViewById(R.id.tv_wendu);
        humText = (TextView) rootView.findViewById(R.id.tv_shidu);
        outdoorText = (TextView) rootView.findViewById(R.id.out_tv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("acmeair: ========RightFragmentB7H======================onCreateView========");
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b7h, container, false);
        deviceManager = CommandDispatcher.getInstance();
        dataManager = DeviceDataStore.getInstance();
        bindViews();
        return rootView;
    }

    /**
     * Assumes getActivity() returns a MainActivity, or ClassCastException is thrown. getActivity()
     * is not null-checked here.
     */
    @Override
    public void onIndexChanged(int mode) {
        super.onIndexChanged(mode);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(mode);
    }

    public void setCallback(ScrollStopListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeChanged(DateAndTime time) {
        super.onTimeChanged(time);
        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(time);
        hour = Integer.valueOf(time.getHour());
        // The refresh runs once per new hour and only while visible. A hidden fragment leaves the
        // stored hour alone, so it refreshes on the first onTimeChanged after being shown.
        if (hour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            // Unchecking first makes the next setChecked(true) a real state change, so the
            // listener fires and message 11 is sent even when PA was already selected.
            paRadio.setChecked(false);
            paRadio.setChecked(true);
            AppPreferences.setMyTime(getActivity(), hour);
        }
    }

    @Override
    public void onWeatherChanged(Weather weather) {
        super.onWeatherChanged(weather);
        ((MainActivity) getActivity()).mainFragment.showWeather(weather);
    }

    @Override
    public void onDataChanged(WholeData wholeData) {
        super.onDataChanged(wholeData);
        if (wholeData == null || getActivity() == null) {
            return;
        }
        // getData() is not null-checked, and this line is outside the try below.
        deviceMac = wholeData.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);
        OnlineData onlineData = wholeData.getData();
        String outdoorPm25 = null;
        // Every exception in the outdoor lookup is swallowed. outdoorPm25 then keeps whatever was
        // set so far, normally null, so the label shows "0" rather than the page failing.
        try {
            // "pm25" selects AQIPM25 and "aqi" selects AQIData. Any other preference value is
            // treated as a device MAC whose PM2.5 is used instead.
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                outdoorPm25 = wholeData.getData().getAQIPM25();
            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                outdoorPm25 = wholeData.getData().getAQIData();
            } else {
                List<Device> mDeviceList;
                // The device list is chosen by login mode: the manual list for MAC login, the
                // regular list otherwise.
                if (AppPreferences.isLoginByMac(getActivity())) {
                    mDeviceList = dataManager.getManualDeviceList();
                } else {
                    mDeviceList = dataManager.getDeviceList();
                }
                // This is a substring test on the list's text. The exact MAC match below picks the
                // device; with no exact match, outdoorPm25 stays null and "0" is shown. A value not
                // present at all falls back to AQIPM25 and resets the preference to "pm25".
                if (!mDeviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                    outdoorPm25 = wholeData.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                } else {
                    // There is no break, so if several entries match, the last one sets the value.
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(mDeviceList.get(i).getDeviceMac())) {
                            outdoorPm25 = dataManager.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // For example, null, "", "null" or any text containing "null" become "0".
        if (outdoorPm25 == null || outdoorPm25.contains("null") || "null".equals(outdoorPm25) || "".equals(outdoorPm25)) {
            outdoorPm25 = "0";
        }
        outdoorText.setText("室外PM2.5: " + outdoorPm25);
        //PA
        String h = wholeData.getData().getPA();
        float pa;
        if (!"".equals(h) && h != null && h != "") {
            // Example: "0.08" gives 0.08f, and the same value drives the percent view, the level
            // text and the colour.
            pa = Float.valueOf(h);
        } else {
            pa = Float.valueOf(0);
        }
        paPercent.setPercent(pa);
        paText.setText(AirQualityUtils.getHchoLevel(pa));
        colorHelper.setHchoBackground(pa, paText);
        //温度
        String t = onlineData.getTemperature();
        float temperature;
        if (!"".equals(t) && t != null && t != "") {
            temperature = Float.valueOf(t);
        } else {
            temperature = Float.valueOf(0);
        }
        tempPercent.setPercent(temperature);
        // Only the level text is set here; this layout has no separate number label for
        // temperature or humidity.
        tempText.setText(AirQualityUtils.getTemperatureLevel(temperature));
        colorHelper.setTemperatureBackground(temperature, tempText);
        //湿度
        String hm = onlineData.getHumidity();
        float humidity;
        if (!"".equals(hm) && hm != null && hm != "") {
            humidity = Float.valueOf(hm);
        } else {
            humidity = Float.valueOf(0);
        }
        humPercent.setPercent(humidity);
        humText.setText(AirQualityUtils.getDrynessLevel(humidity));
        colorHelper.setHumidityBackground(humidity, humText);
        //首次进入时PA
        if (firstLoad) {
            firstLoad = false;
            // If PA is not yet checked, this fires the listener, which sends message 11.
            paRadio.setChecked(true);
        }
        // Storing the MAC before sending means repeated readings from the same device send
        // nothing. removeMessages drops a still-queued 11, such as one from the first-load check.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(), deviceMac);
            Message message = handler.obtainMessage();
            message.getTarget().removeMessages(11, null);
            message.what = 11;
            message.sendToTarget();
        }
    }

    @Override
    public void onOutdoorDataChanged(WholeData wholeData) {
        super.onOutdoorDataChanged(wholeData);
        if (wholeData == null || getActivity() == null) {
            return;
        }
        String outdoorPm25 = null;
        try {
            List<Device> mDeviceList;
            if (AppPreferences.isLoginByMac(getActivity())) {
                mDeviceList = dataManager.getManualDeviceList();
            } else {
                mDeviceList = dataManager.getDeviceList();
            }
            // "pm25" and "aqi" have no branch here and reach this substring test. Every failure is
            // swallowed, so the label falls back to "0".
            if (mDeviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(mDeviceList.get(i).getDeviceMac())) {
                        outdoorPm25 = dataManager.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        // The first matching entry is kept here, while onDataChanged keeps the
                        // last.
                        break;
                    }
                }
            } else {
                outdoorPm25 = wholeData.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(), null);
                AppPreferences.setExpandablePosition(getActivity(), -1);
            }
        } catch (Exception e) {
        }
        if (outdoorPm25 == null || outdoorPm25.contains("null") || "null".equals(outdoorPm25) || "".equals(outdoorPm25)) {
            outdoorPm25 = "0";
        }
        outdoorText.setText("室外PM2.5: " + outdoorPm25);
    }

    /**
     * Needs the views bound in onCreateView first. colorHelper exists only after this runs, and
     * onDataChanged uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }
        // colorHelper is created only here, and every onDataChanged call uses it.
        colorHelper = new ColorHelper();
        radioGroup.setOnCheckedChangeListener(new B7hCheckListener());
        // Each RemoteKeyListener receives callback's value now, so setCallback must be called
        // before this method to reach them.
        paRadio.setOnKeyListener(new RemoteKeyListener("rb_pm_b3l2", callback));
        tempRadio.setOnKeyListener(new RemoteKeyListener("rb_wendu_b3l2", callback));
        humRadio.setOnKeyListener(new RemoteKeyListener("rb_shidu_b3l2", callback));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class B7hCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Obtained before the switch; an id not listed below leaves it unsent.
            Message message = handler.obtainMessage();
            switch (checkedId) {
                // Dropping a still-queued message with the same code before sending keeps repeated
                // checks from stacking duplicate requests.
                case R.id.rb_pa:
                    message.getTarget().removeMessages(11, null);
                    message.what = 11;
                    message.sendToTarget();
                    break;
                case R.id.rb_wendu:
                    message.getTarget().removeMessages(7, null);
                    message.what = 7;
                    message.sendToTarget();
                    break;
                case R.id.rb_shidu:
                    message.getTarget().removeMessages(8, null);
                    message.what = 8;
                    message.sendToTarget();
                    break;
            }
        }
    }
}
