/*
 * Shows one device's indoor PM2.5, temperature and humidity as percent views with level texts and
 * coloured backgrounds, plus an outdoor PM2.5 line, and lets the user pick which reading the line
 * graph shows. The data callbacks fill the views, and the time, weather and index callbacks hand
 * their values on to MainActivity's mainFragment. A chart choice in the RadioGroup becomes Message
 * code 6, 7 or 8 on the shared handler. onCreateView must run before any data arrives, because it
 * looks up the views. onActivityCreated supplies the handler, colorHelper and listeners that
 * onDataChanged then relies on. AppPreferences holds the shared state: the outdoor source choice,
 * the last charted hour and the last device MAC.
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
 * 详细Fragment
 * 
 * 
 */
public class DeviceDetailFragment extends BaseFragment {

    public LineGraphicView lineGraphicView;

    /**
     * Checked on the first data load, and toggled off and on at each new hour so that message 6 is
     * sent again.
     */
    public RadioButton pmRadio;

    /**
     * Created in onActivityCreated; onDataChanged calls it, so data must not arrive before that
     * point.
     */
    private ColorHelper colorHelper;

    /**
     * Receives codes 6, 7 and 8 from the chart choice and from a device change.
     */
    private Handler handler;

    private TextView macText;
    // PM2.5 等级
    private TextView pm25Text;
    // 室外PM2.5
    private TextView outdoorPm25Text;
    // 1小时PM2.5平均值
    private TextView avgPm25Text;
    // 温度等级
    private TextView tempText;
    // 湿度等级
    private TextView humidityText;
    // 图表选择框
    private RadioGroup radioGroup;
    // 温度数据图表选择
    private RadioButton tempRadio;
    // 湿度数据图表选择
    private RadioButton humidityRadio;
    private TextView bgText;
    // 室外文字
    private TextView outdoorTempText;
    private TextView titleText;
    // 室内文字
    private TextView indoorText;

    private View rootView;
    private ShowPercentView_pm25 pm25View;
    private ShowPercentView_wendu tempView;
    private ShowPercentView_shidu humidityView;
    private ScrollStopListener callback;
    /**
     * MAC from the latest onDataChanged, compared with the MAC stored in preferences to detect a
     * device switch.
     */
    private String deviceMac;
    private DeviceDataStore deviceRepository;
    private CommandDispatcher deviceManager;
    /**
     * Makes onDataChanged check pmRadio only once, on the first data this instance receives.
     */
    private boolean firstLoad = true;
    /**
     * Hour from the latest time update, compared with the hour stored by AppPreferences.setMyTime.
     */
    private int currentHour;

    /**
     * Sets handler, which onDataChanged and RadioCheckListener post through. An instance from the
     * no-argument constructor takes it from HandlerHolder in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailFragment(Handler handler) {
        super();
        this.handler = handler;

    }

    public DeviceDetailFragment() {
        super();
    }

    /**
     * Needs rootView, so it is called only from onCreateView after the inflate.
     */
    private void initViews() {
        pm25View = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview_pm25);
        tempView = (ShowPercentView_wendu) rootView.findViewById(R.id.myshowPercentview_wendu);
        humidityView = (ShowPercentView_shidu) rootView.findViewById(R.id.myshowPercentview_shidu);

        titleText = (TextView) rootView.findViewById(R.id.tv_);
        indoorText = (TextView) rootView.findViewById(R.id.tv_shinei);
        bgText = (TextView) rootView.findViewById(R.id.tv_bg);
        outdoorTempText = (TextView) rootView.findViewById(R.id.tv_shiwai);
        macText = (TextView) rootView.findViewById(R.id.mac_tv);
        lineGraphicView = (LineGraphicView) rootView.findViewById(R.id.line_graphic);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);
        pmRadio = (RadioButton) rootView.findViewById(R.id.rb_pm);
        tempRadio = (RadioButton) rootView.findViewById(R.id.rb_wendu);
        humidityRadio = (RadioButton) rootView.findViewById(R.id.rb_shidu);
        outdoorPm25Text = (TextView) rootView.findViewById(R.id.out_tv);
        pm25Text = (TextView) rootView.findViewById(R.id.pm25_tv);
        tempText = (TextView) rootView.findViewById(R.id.tv_wendu);
        humidityText = (TextView) rootView.findViewById(R.id.tv_shidu);
        avgPm25Text = (TextView) rootView.findViewById(R.id.avgpm25);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("elvovia: ========RightFragmentB3L2======================onCreateView========");
        // The view is not attached here; the returned view is added by the fragment manager.
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b3l2_new, container, false);
        // Both are process-wide instances; deviceRepository supplies the device lists and whole
        // data for the outdoor lookup.
        deviceManager = CommandDispatcher.getInstance();
        deviceRepository = DeviceDataStore.getInstance();
        initViews();
        return rootView;
    }

    @Override
    public void onIndexChanged(int index) {
        // The cast assumes the host activity is MainActivity, whose mainFragment shows the wifi
        // icon for the index.
        super.onIndexChanged(index);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(index);
    }

    public void setCallback(ScrollStopListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeChanged(DateAndTime dateAndTime) {
        super.onTimeChanged(dateAndTime);
        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(dateAndTime);
        // The hour arrives as a string and is parsed as a whole number, for example "09" gives 9.
        currentHour = Integer.valueOf(dateAndTime.getHour());
        // With 9 stored and 10 now, pmRadio is unchecked and then checked, so checking is a real
        // change and the group listener resends message 6; 10 is then stored so later ticks in
        // that hour do nothing. While the fragment is hidden the stored hour stays unchanged, so
        // the refresh happens on the first tick after it is shown.
        if (currentHour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            pmRadio.setChecked(false);
            pmRadio.setChecked(true);
            AppPreferences.setMyTime(getActivity(), currentHour);
        }

    }

    @Override
    public void onWeatherChanged(Weather weather) {
        super.onWeatherChanged(weather);
        ((MainActivity) getActivity()).mainFragment.showWeather(weather);
    }

    @Override
    public void onDataChanged(WholeData deviceData) {
        super.onDataChanged(deviceData);
        // A detached fragment has no activity for the preference reads, so the update is dropped.
        if (deviceData == null || getActivity() == null) {
            return;
        }
        deviceMac = deviceData.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);
        OnlineData onlineData = deviceData.getData();

        // 室外PM2.5判断，AQI或者pm25是室外设备，就会显示
        String wmdResult = null;
        // The stored choice has three meanings: "pm25" uses this device's AQIPM25 value, "aqi"
        // uses its AQIData, and any other value is treated as the MAC of an outdoor device. Any
        // exception here leaves wmdResult null, which is shown as 0.
        try {
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                wmdResult = deviceData.getData().getAQIPM25();

            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                wmdResult = deviceData.getData().getAQIData();
            } else {
                List<Device> wmds = AppPreferences.isLoginByMac(getActivity())
                        ? deviceRepository.getManualDeviceList() : deviceRepository.getDeviceList();

                // The check runs on the list's string form. If the stored MAC is not found there,
                // the choice falls back to "pm25", the outdoor name is cleared and the expandable
                // position is reset to -1.
                if (!wmds.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                    wmdResult = deviceData.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                } else {
                    // The matching device's own stored data supplies the PM2.5 value shown as
                    // outdoor.
                    for (int i = 0; i < wmds.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(wmds.get(i).getDeviceMac()))
                            wmdResult = deviceRepository.getWholeData(
                                    AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                    }

                }
            }

        } catch (Exception e) {
        }
        // Values such as null, "" or "null" all become "0".
        if (wmdResult == null || wmdResult.contains("null") || "null".equals(wmdResult)
                || "".equals(wmdResult)) {
            wmdResult = "0";
        }

        outdoorPm25Text.setText("室外PM2.5: " + wmdResult);

        String pmData = onlineData.getPM25();
        int pmNumber = 0;

        // A null, empty or "null"-containing PM2.5 value, as the outdoor value may be, is shown as
        // 0 and rated at that level. A decimal counts by its whole part.
        if (!("".equals(pmData)) && pmData != null && pmData != "" && !pmData.contains("null")) {
            pmNumber = Float.valueOf(pmData).intValue();
        }
        // One number drives three views: the percent gauge, the level text and the colour of that
        // text's background.
        pm25View.setPercent(pmNumber);
        pm25Text.setText(AirQualityUtils.getAqiLevel(pmNumber));
        colorHelper.setPm25Background(pmNumber, pm25Text);
        String avgPm25Data = onlineData.getAVGPM25();
        // A missing average counts as "0"; the value is then parsed as a whole integer for the
        // level lookup.
        if ("".equals(avgPm25Data) || avgPm25Data == null || avgPm25Data == "") {
            avgPm25Data = "0";
        }
        String pmAqi = AirQualityUtils.getAqiLevel(Integer.valueOf(avgPm25Data));
        avgPm25Text.setText("1小时PM2.5均值： " + avgPm25Data + "  " + pmAqi);

        String tempData = onlineData.getTemperature();
        float tempNumber = 0;
        // An empty or null temperature counts as 0 and is rated at that level.
        if (!("".equals(tempData)) && tempData != null && tempData != "") {
            tempNumber = Float.valueOf(tempData);
        }
        tempView.setPercent(tempNumber);
        tempText.setText(AirQualityUtils.getTemperatureLevel(tempNumber));
        colorHelper.setTemperatureBackground(tempNumber, tempText);

        String humidityData = onlineData.getHumidity();
        float humidityNumber = 0;
        if (!("".equals(humidityData)) && humidityData != null && tempData != "") {
            humidityNumber = Float.valueOf(humidityData);
        }
        // Humidity uses the same gauge, level and background steps as PM2.5 and temperature.
        humidityView.setPercent(humidityNumber);
        humidityText.setText(AirQualityUtils.getDrynessLevel(humidityNumber));
        colorHelper.setHumidityBackground(humidityNumber, humidityText);

        // The first data checks the PM2.5 button, so the graph starts on PM2.5 once values exist.
        if (firstLoad) {
            firstLoad = false;
            pmRadio.setChecked(true);
        }
        // When the device differs from the stored one, its MAC is saved and message 6 is sent so
        // the PM2.5 chart is redrawn. msg.getTarget() is the handler, so any pending 6 is removed
        // first and only one redraw stays queued.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(), deviceMac);
            Message msg = handler.obtainMessage();
            msg.getTarget().removeMessages(6, null);
            msg.what = 6;
            msg.sendToTarget();
        }

    }

    @Override
    public void onOutdoorDataChanged(WholeData outDeviceData) {
        // Repeats the outdoor lookup of onDataChanged's MAC branch. It has no "pm25" or "aqi"
        // branch of its own, and it stops at the first matching device.
        super.onOutdoorDataChanged(outDeviceData);
        if (outDeviceData == null || getActivity() == null) {
            return;
        }
        // 室外PM2.5判断，WMD是室外设备，就会显示
        String wmdResult = null;
        try {
            List<Device> wmds = AppPreferences.isLoginByMac(getActivity())
                    ? deviceRepository.getManualDeviceList() : deviceRepository.getDeviceList();
            if (!wmds.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                wmdResult = outDeviceData.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(), null);
                AppPreferences.setExpandablePosition(getActivity(), -1);
            } else {
                for (int i = 0; i < wmds.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(wmds.get(i).getDeviceMac())) {
                        wmdResult = deviceRepository.getWholeData(
                                AppPreferences.getAqiOrPm25(getActivity())).getData()
                                .getPM25();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (wmdResult == null || wmdResult.contains("null") || "null".equals(wmdResult)
                || "".equals(wmdResult)) {
            wmdResult = "0";
        }

        outdoorPm25Text.setText("室外PM2.5: " + wmdResult);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }
        System.out.println("========RightFragmentB3L2======================onActivityCreated========");
        colorHelper = new ColorHelper();
        // The listener is attached only after the handler is set, since every check change posts
        // through it.
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener());
        // callback must be given through setCallback before this point; each key listener keeps
        // the value it receives here, tagged with the button's name.
        pmRadio.setOnKeyListener(new RemoteKeyListener("rb_pm_b3l2", callback));
        tempRadio.setOnKeyListener(new RemoteKeyListener("rb_wendu_b3l2", callback));
        humidityRadio.setOnKeyListener(new RemoteKeyListener("rb_shidu_b3l2", callback));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("============RightFragmentB3L2========resume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Switches the graph by posting message 6, 7 or 8 on the handler, and shows or hides the
     * header texts to match.
     */
    class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 根据标识符handler通知改变图形界面
            // 6: PM2.5, 7: 温度, 8: 湿度

            Message msg = handler.obtainMessage();
            // Only PM2.5 shows the outdoor, background, title and indoor texts; temperature and
            // humidity set them GONE so they take no space.
            switch (checkedId) {
            case R.id.rb_pm:

                outdoorTempText.setVisibility(View.VISIBLE);
                bgText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);

                indoorText.setVisibility(View.VISIBLE);

                // Removing pending messages with the same code before sending means quick repeated
                // checks leave one message of each code queued.
                msg.getTarget().removeMessages(6, null);
                msg.what = 6;
                msg.sendToTarget();
                break;
            case R.id.rb_wendu:

                outdoorTempText.setVisibility(View.GONE);
                bgText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);

                indoorText.setVisibility(View.GONE);

                msg.getTarget().removeMessages(7, null);
                msg.what = 7;
                msg.sendToTarget();
                break;
            case R.id.rb_shidu:

                outdoorTempText.setVisibility(View.GONE);
                bgText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);

                indoorText.setVisibility(View.GONE);

                msg.getTarget().removeMessages(8, null);
                msg.what = 8;
                msg.sendToTarget();
                break;
            // Any other id, such as -1 when the group is cleared, sends nothing, and the message
            // from obtainMessage is never sent.
            default:
                break;
            }
        }
    }

}
