/*
 * Shows one device's indoor PM2.5, CO2, temperature and humidity with an outdoor PM2.5 figure, and
 * asks a shared Handler for chart data when the selected reading changes. onCreateView inflates
 * and binds the views. onActivityCreated then supplies the handler if none was passed, creates
 * colorHelper and attaches the listeners. onDataChanged parses each reading into a number and
 * feeds its percent view, level text and background colour. It also sends message 6 when the
 * device MAC differs from the stored one. Radio checks, including those forced by onTimeChanged
 * and by the first data update, become handler messages 6, 10, 7 or 8, each first dropping any
 * still-queued message with the same code.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_b5c;
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
import com.elvovia.newvair.mycode.view.ShowPercentView_shidu_b7;
import com.elvovia.newvair.mycode.view.ShowPercentView_wendu_b7;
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
 * Holds only views and the latest reading. Values that outlast the fragment, such as the stored
 * hour, the stored device name and the outdoor source choice, live in AppPreferences.
 */
public class DeviceDetailB7cFragment extends BaseFragment {
    /**
     * Receives every message this fragment sends. obtainMessage() makes it the message target, and
     * each getTarget().removeMessages call relies on that.
     */
    private Handler handler;
    private CommandDispatcher deviceManager;
    private DeviceDataStore dataManager;
    /**
     * Stays true until the first onDataChanged reaches its end. That run then checks the PM2.5
     * radio once.
     */
    private boolean firstLoad = true;
    /**
     * Hour from the latest onTimeChanged. It is compared with the hour stored in AppPreferences to
     * detect a new hour.
     */
    private int hour;
    private ColorHelper colorHelper;
    private ScrollStopListener callback;
    private View rootView;
    /**
     * Reading set by each onDataChanged and read only within that same call.
     */
    private OnlineData onlineData;
    /**
     * MAC of the device in the latest reading. It is compared with the stored device name to
     * decide whether to request chart data again.
     */
    private String deviceMac;
    private TextView macText, pm25Text, outdoorPm25Text, co2Text, tempNumText, tempBgText, humNumText, humBgText, bgText, outdoorText, unitText, indoorText;
    private ShowPercentView_pm25 pm25Percent;
    private ShowPercentView_b5c co2Percent;
    private ShowPercentView_wendu_b7 tempPercent;
    private ShowPercentView_shidu_b7 humPercent;
    private RadioGroup radioGroup;
    public RadioButton pmRadio;
    private RadioButton tempRadio, humRadio, co2Radio;
    public LineGraphicView lineGraph;

    public DeviceDetailB7cFragment() {
    }

    /**
     * Sets handler. The check listener and onDataChanged both call handler.obtainMessage(). An
     * instance built with the no-arg constructor, which is the one Android uses when it recreates
     * a fragment, takes it from HandlerHolder in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB7cFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Must run after rootView is inflated. Later methods use these fields without null checks, so
     * an id missing from the layout surfaces as a NullPointerException at first use.
     */
    private void bindViews() {
        macText = (TextView) rootView.findViewById(R.id.mac_tv);
        pm25Text = (TextView) rootView.findViewById(R.id.pm25view);
        outdoorPm25Text = (TextView) rootView.findViewById(R.id.outdoorpm25view);
        co2Text = (TextView) rootView.findViewById(R.id.co2);
        pm25Percent = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview_pm25);
        co2Percent = (ShowPercentView_b5c) rootView.findViewById(R.id.myshowPercentview_co2);
        tempPercent = (ShowPercentView_wendu_b7) rootView.findViewById(R.id.wendu);
        tempNumText = (TextView) rootView.findViewById(R.id.wendu_num);
        tempBgText = (TextView) rootView.findViewById(R.id.wendu_bg);
        humPercent = (ShowPercentView_shidu_b7) rootView.findViewById(R.id.shidu);
        humNumText = (TextView) rootView.findViewById(R.id.shidu_num);
        humBgText = (TextView) rootView.findViewById(R.id.shidu_bg);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
        pmRadio = (RadioButton) rootView.findViewById(R.id.rb_pm);
        tempRadio = (RadioButton) rootView.findViewById(R.id.rb_wendu);
        co2Radio = (RadioButton) rootView.findViewById(R.id.rb_co2);
        humRadio = (RadioButton) rootView.findViewById(R.id.rb_shidu);
        bgText = (TextView) rootView.findViewById(R.id.tv_bg);
        outdoorText = (TextView) rootView.findViewById(R.id.tv_shiwai);
        unitText = (TextView) rootView.findViewById(R.id.tv_);
        indoorText = (TextView) rootView.findViewById(R.id.tv_shinei);
        lineGraph = (LineGraphicView) rootView.findViewById(R.id.line_graphic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("acmeair: ========RightFragmentB7C======================onCreateView========");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b7c, container, false);
        deviceManager = CommandDispatcher.getInstance();
        dataManager = DeviceDataStore.getInstance();
        bindViews();
        return rootView;
    }

    /**
     * The cast assumes getActivity() returns a MainActivity; anything else throws
     * ClassCastException. Unlike onDataChanged, there is no null check on getActivity().
     */
    @Override
    public void onIndexChanged(int mode) {
        super.onIndexChanged(mode);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(mode);
    }

    /**
     * Must be called before onActivityCreated to take effect. Each RemoteKeyListener is given the
     * field's value at that moment, and a later call does not change what they hold.
     */
    public void setCallback(ScrollStopListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeChanged(DateAndTime time) {
        super.onTimeChanged(time);
        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(time);
        hour = Integer.valueOf(time.getHour());
        // The refresh runs only for a new hour while the fragment is visible, and storing the hour
        // makes it run once per hour. A hidden fragment leaves the stored hour unchanged, so the
        // next onTimeChanged after it is shown still refreshes.
        if (hour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            // setChecked(true) on a radio that is already checked changes nothing. Unchecking
            // first makes the next call a real change, so the check listener runs and message 6 is
            // sent again.
            pmRadio.setChecked(false);
            pmRadio.setChecked(true);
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
        // getData() is not null-checked; a WholeData without data throws NullPointerException
        // here.
        deviceMac = wholeData.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);
        onlineData = wholeData.getData();

        String outdoorPm25 = null;
        // The preference is "pm25" for AQIPM25 or "aqi" for AQIData. Any other value is taken as
        // the MAC of a device whose own PM2.5 becomes the outdoor figure.
        if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
            outdoorPm25 = wholeData.getData().getAQIPM25();
        } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
            outdoorPm25 = wholeData.getData().getAQIData();
        } else {
            List<Device> mDeviceList;
            // Devices logged in by MAC are looked up in the manual list, all others in the regular
            // device list.
            if (AppPreferences.isLoginByMac(getActivity())) {
                mDeviceList = dataManager.getManualDeviceList();
            } else {
                mDeviceList = dataManager.getDeviceList();
            }
            // This is a substring test on the list's text. The exact MAC match in the loop below
            // decides which device is read; if none matches, outdoorPm25 stays null and shows "0".
            // A value not found at all falls back to AQIPM25, resets the preference to "pm25",
            // clears the outdoor name and sets the expandable position to -1.
            if (!mDeviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                outdoorPm25 = wholeData.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(), null);
                AppPreferences.setExpandablePosition(getActivity(), -1);
            } else {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(mDeviceList.get(i).getDeviceMac())) {
                        try {
                            // Any exception from getWholeData or its data is swallowed and leaves
                            // the value null. The loop has no break, so the last matching entry
                            // wins.
                            outdoorPm25 = dataManager.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // For example, null, "" and "null" all become "0", while "12" is shown unchanged.
        if (outdoorPm25 == null || outdoorPm25.contains("null") || "null".equals(outdoorPm25) || "".equals(outdoorPm25)) {
            outdoorPm25 = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: " + outdoorPm25);
        //PM2.5
        String pm25 = onlineData.getPM25();
        int _pm25Value;
        // "35" gives 35 and "35.5" its whole part, 35. Null, empty or "null"-containing text counts
        // as 0, as the outdoor value does.
        if (!"".equals(pm25) && pm25 != null && pm25 != "" && !pm25.contains("null")) {
            _pm25Value = Float.valueOf(pm25).intValue();
        } else {
            _pm25Value = 0;
        }
        pm25Percent.setPercent(_pm25Value);
        pm25Text.setText(AirQualityUtils.getAqiLevel(_pm25Value));
        colorHelper.setPm25Background(_pm25Value, pm25Text);
        //Co2
        String co2 = onlineData.getCO2();
        int _co2Value;
        // Unlike PM2.5, text containing "null" is not filtered here; only null or empty text gives
        // 0.
        if (!"".equals(co2) && co2 != null && co2 != "") {
            // Integer.valueOf accepts whole numbers only. "412" gives 412, but "412.5" or "null"
            // throws NumberFormatException, which this method does not catch.
            _co2Value = Integer.valueOf(co2);
        } else {
            _co2Value = 0;
        }
        co2Percent.setPercent(_co2Value);
        co2Text.setText(AirQualityUtils.getCo2Level(_co2Value));
        colorHelper.setCo2Background(_co2Value, co2Text);
        //温度
        String t = onlineData.getTemperature();
        float temperature;
        if (!"".equals(t) && t != null && t != "") {
            // Example: "23.5" gives 23.5. "23" gives 23.0, and the label then reads "23.0" because
            // a float converted to text always keeps a decimal.
            temperature = Float.valueOf(t);
        } else {
            temperature = Float.valueOf(0);
        }
        tempPercent.setPercent(temperature);
        tempNumText.setText(temperature + "");
        tempBgText.setText(AirQualityUtils.getTemperatureLevel(temperature));
        colorHelper.setTemperatureBackground(temperature, tempBgText);
        //湿度
        String h = onlineData.getHumidity();
        float humidity;
        if (!"".equals(h) && h != null && h != "") {
            humidity = Float.valueOf(h);
        } else {
            humidity = Float.valueOf(0);
        }
        humPercent.setPercent(humidity);
        humNumText.setText(humidity + "");
        humBgText.setText(AirQualityUtils.getDrynessLevel(humidity));
        colorHelper.setHumidityBackground(humidity, humBgText);
        //首次进入时pm2.5
        if (firstLoad) {
            firstLoad = false;
            // If pmRadio is not already checked, this fires the check listener, which sends
            // message 6.
            pmRadio.setChecked(true);
        }
        // The stored name is updated before sending, so later readings from the same device send
        // nothing. removeMessages drops a still-queued message 6, such as one from the first-load
        // check just above.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(), deviceMac);
            Message message = handler.obtainMessage();
            message.getTarget().removeMessages(6, null);
            message.what = 6;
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
            // Unlike onDataChanged, "pm25" and "aqi" have no branch of their own here; both reach
            // this substring test. The whole lookup is inside the try, so any failure leaves the
            // value null, which is then shown as "0".
            if (mDeviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(mDeviceList.get(i).getDeviceMac())) {
                        // The break keeps the first matching entry, whereas the loop in
                        // onDataChanged keeps the last.
                        outdoorPm25 = dataManager.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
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
        outdoorPm25Text.setText("室外PM2.5: " + outdoorPm25);
    }

    /**
     * Precondition: onCreateView has already bound the radio group and radios, or these calls
     * throw NullPointerException. colorHelper is created only here, so onDataChanged running before
     * this throws too.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }
        colorHelper = new ColorHelper();
        // The listener is attached only here, so radio checks made before onActivityCreated send
        // no messages.
        radioGroup.setOnCheckedChangeListener(new B7cCheckListener());
        pmRadio.setOnKeyListener(new RemoteKeyListener("rb_pm_B7C", callback));
        co2Radio.setOnKeyListener(new RemoteKeyListener("rb_co2_B7C", callback));
        tempRadio.setOnKeyListener(new RemoteKeyListener("rb_wendu_B7C", callback));
        humRadio.setOnKeyListener(new RemoteKeyListener("rb_shidu_B7C", callback));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class B7cCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The message is obtained before the switch, so an id not listed below leaves it
            // unsent.
            Message message = handler.obtainMessage();
            switch (checkedId) {
                case R.id.rb_pm:
                    // Only the PM2.5 chart shows the outdoor, indoor, unit and background labels;
                    // the other three cases hide them with GONE.
                    outdoorText.setVisibility(View.VISIBLE);
                    bgText.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.VISIBLE);
                    indoorText.setVisibility(View.VISIBLE);
                    // Dropping a still-queued message 6 first keeps rapid re-checks from stacking
                    // duplicate requests.
                    message.getTarget().removeMessages(6, null);
                    message.what = 6;
                    message.sendToTarget();
                    break;
                case R.id.rb_co2:
                    outdoorText.setVisibility(View.GONE);
                    bgText.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(10, null);
                    message.what = 10;
                    message.sendToTarget();
                    break;
                case R.id.rb_wendu:
                    outdoorText.setVisibility(View.GONE);
                    bgText.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(7, null);
                    message.what = 7;
                    message.sendToTarget();
                    break;
                case R.id.rb_shidu:
                    outdoorText.setVisibility(View.GONE);
                    bgText.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(8, null);
                    message.what = 8;
                    message.sendToTarget();
                    break;
            }
        }
    }
}
