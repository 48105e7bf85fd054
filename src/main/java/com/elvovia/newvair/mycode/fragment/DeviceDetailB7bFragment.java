/*
 * Displays one device's readings as ring views with level labels for PM2.5, temperature, humidity,
 * CO2 and the PA reading. It adds an outdoor PM2.5 line whose source is stored in AppPreferences.
 * DeviceListFragment pushes data through the BaseFragment callbacks, and time, weather and
 * network-icon updates are handed on to MainActivity's mainFragment. Chart reloads are Handler
 * messages whose what code names the metric; they are sent on tab changes, on a new hour, on the
 * first data push and on a MAC change. Views are found in onCreateView and listeners attached in
 * onActivityCreated, and both must run before any data push.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_b7b;
import com.elvovia.newvair.mycode.view.ShowPercentView_co2;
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
 * Device detail screen. It shows indoor PM2.5, temperature, humidity, CO2 and TVOC, plus outdoor
 * PM2.5 from the chosen source. Tab changes are sent to the handler as message codes.
 */
public class DeviceDetailB7bFragment extends BaseFragment {
    private CommandDispatcher deviceManager;
    /**
     * Supplies the device lists and the stored WholeData per MAC used for the outdoor figure.
     */
    private DeviceDataStore deviceRepository;
    private View rootView;

    // Indoor air quality views
    private ShowPercentView_pm25 pm25View;
    private ShowPercentView_wendu temperatureView;
    private ShowPercentView_shidu humidityView;
    private ShowPercentView_co2 co2View;
    /**
     * Fed the PA reading in onDataChanged, together with tvocText.
     */
    private ShowPercentView_b7b tvocView;

    // Text views
    private TextView temperatureText;
    private TextView humidityText;
    private TextView co2Text;
    private TextView tvocText;
    /**
     * PM2.5 caption. Like indoorText, bgLabel and outdoorLabel, it is visible only on the PM2.5
     * tab.
     */
    private TextView pmLabel;
    private TextView indoorText;
    private TextView macText;

    private TextView outdoorPm25Text;
    private TextView pm25Text;
    private TextView bgLabel;
    private TextView outdoorLabel;

    // Trend graph and radio controls
    public LineGraphicView lineGraphic;
    private RadioGroup radioGroup;
    public RadioButton radioPm;
    private RadioButton radioWendu;
    private RadioButton radioCo2;
    private RadioButton radioTvoc;
    private RadioButton radioShidu;

    /**
     * Target of every chart message. It is null after system recreation until onActivityCreated
     * takes it from HandlerHolder.
     */
    private Handler handler;
    /**
     * Handed to each RemoteKeyListener when onActivityCreated runs; a later setEventCallback does
     * not reach them.
     */
    private ScrollStopListener eventCallback;
    /**
     * MAC from the latest data push, compared with the stored device name to detect a switch.
     */
    String deviceMac;
    OnlineData onlineData;

    /**
     * One instance colors the level label of every metric. It is created in onActivityCreated.
     */
    ColorHelper textColorUpdater;
    /**
     * Hour from the latest time push, parsed from DateAndTime.getHour.
     */
    private int hour;
    /**
     * Cleared by the first non-null data push, which selects the PM2.5 tab exactly once.
     */
    private boolean firstLoad = true;

    /**
     * Leaves handler null; onActivityCreated fills it from HandlerHolder.
     */
    public DeviceDetailB7bFragment() {
        // Default constructor
    }

    /**
     * Android recreates fragments through the no-argument constructor, so a handler passed here is
     * not restored after recreation; onActivityCreated then takes it from HandlerHolder.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB7bFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs once per onCreateView. Every later callback reads these fields, so no data may be
     * pushed before the view exists.
     */
    private void initViews() {
        // Indoor air quality views
        pm25View = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview);
        temperatureView = (ShowPercentView_wendu) rootView.findViewById(R.id.myshowPercentview_wendu);
        humidityView = (ShowPercentView_shidu) rootView.findViewById(R.id.myshowPercentview_shidu);
        co2View = (ShowPercentView_co2) rootView.findViewById(R.id.myshowPercentview_co2);
        tvocView = (ShowPercentView_b7b) rootView.findViewById(R.id.myshowPercentview_tvoc);

        pmLabel = (TextView) rootView.findViewById(R.id.tv_);
        indoorText = (TextView) rootView.findViewById(R.id.tv_shinei);

        bgLabel = (TextView) rootView.findViewById(R.id.tv_bg);
        outdoorLabel = (TextView) rootView.findViewById(R.id.tv_shiwai);

        temperatureText = (TextView) rootView.findViewById(R.id.tv_wendu);
        humidityText = (TextView) rootView.findViewById(R.id.tv_shidu);
        co2Text = (TextView) rootView.findViewById(R.id.co2_tv);
        tvocText = (TextView) rootView.findViewById(R.id.tvoc_tv);

        macText = (TextView) rootView.findViewById(R.id.mac_tv);
        outdoorPm25Text = (TextView) rootView.findViewById(R.id.out_tv);
        pm25Text = (TextView) rootView.findViewById(R.id.pm25_tv);
        lineGraphic = (LineGraphicView) rootView.findViewById(R.id.line_graphic);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);
        radioPm = (RadioButton) rootView.findViewById(R.id.rb_pm);
        radioWendu = (RadioButton) rootView.findViewById(R.id.rb_wendu);
        radioCo2 = (RadioButton) rootView.findViewById(R.id.rb_co2);
        radioTvoc = (RadioButton) rootView.findViewById(R.id.rb_tvoc);
        radioShidu = (RadioButton) rootView.findViewById(R.id.rb_shidu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("airco: ========RightFragmentB3L3======================onCreateView========");
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b7b, container, false);

        deviceManager = CommandDispatcher.getInstance();
        deviceRepository = DeviceDataStore.getInstance();

        initViews();
        return rootView;
    }

    /**
     * Forwards the icon id to mainFragment, so the host activity must be a MainActivity.
     */
    @Override
    public void onIndexChanged(int signalStrength) {
        super.onIndexChanged(signalStrength);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(signalStrength);
    }

    /**
     * Must be called before onActivityCreated, which is when the value reaches the key listeners.
     */
    public void setEventCallback(ScrollStopListener callback) {
        this.eventCallback = callback;
    }

    /**
     * The clock in mainFragment is updated on every call. Only the chart refresh below is gated by
     * the hour and by visibility.
     */
    @Override
    public void onTimeChanged(DateAndTime dateTime) {
        super.onTimeChanged(dateTime);
        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(dateTime);
        hour = Integer.valueOf(dateTime.getHour());
        
        // Runs once per hour change. The stored hour is updated only after the refresh, so later
        // ticks in the same hour skip this block. The hour string must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        if (hour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            // Unchecking first makes the next setChecked(true) a real state change, so the
            // RadioGroup listener fires and resends message 6 even when the PM2.5 tab is already
            // selected. A plain setChecked(true) on a checked button does nothing.
            radioPm.setChecked(false);
            radioPm.setChecked(true);
            // Stored through the preferences, so the comparison still holds after the fragment is
            // recreated.
            AppPreferences.setMyTime(getActivity(), hour);
        }
    }

    /**
     * The weather goes straight to mainFragment.showWeather; nothing is drawn in this fragment.
     */
    @Override
    public void onWeatherChanged(Weather weather) {
        super.onWeatherChanged(weather);
        ((MainActivity) getActivity()).mainFragment.showWeather(weather);
    }

    @Override
    public void onDataChanged(WholeData wholeData) {
        super.onDataChanged(wholeData);
        // Returns before touching any view or preference when detached or given no data.
        if (wholeData == null || getActivity() == null) {
            return;
        }

        // getData() must be non-null here. The MAC is shown in macText after a fixed prefix.
        deviceMac = wholeData.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);

        // The rest of the method reads the indoor values from this object.
        onlineData = wholeData.getData();

        // Handle outdoor PM2.5 data
        String outdoorPm25 = null;
        try {
            List<Device> deviceList;
            
            // The outdoor source preference holds "pm25", "aqi", or the MAC of a device chosen as
            // the outdoor sensor.
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                // The outdoor figure is the pushed device's own AQI PM2.5 field.
                outdoorPm25 = wholeData.getData().getAQIPM25();
            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                // The outdoor figure is the pushed device's AQI field.
                outdoorPm25 = wholeData.getData().getAQIData();
            } else {
                // The outdoor source is a device: pick the device list by mode
                if (AppPreferences.isLoginByMac(getActivity())) {
                    // When logging in by MAC, the manually added list is used; otherwise the
                    // account's device list is used.
                    deviceList = deviceRepository.getManualDeviceList();
                } else {
                    deviceList = deviceRepository.getDeviceList();
                }
                
                // The chosen outdoor device is not in the current online or offline list. The
                // source falls back to "pm25" and the stored device and index are cleared, index
                // -1 meaning none. Later calls then take the "pm25" branch directly.
                if (!deviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                    outdoorPm25 = wholeData.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                } else {
                    // There is no break, but every exact match looks up the same MAC and so gives
                    // the same value. If the string form contains the MAC but no entry equals it,
                    // outdoorPm25 stays null and 0 is shown.
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList.get(i).getDeviceMac())) {
                            // If getWholeData has nothing for this MAC, the chained call throws
                            // inside the try. outdoorPm25 then stays null and is shown as 0.
                            outdoorPm25 = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Handle exception silently
        }

        // Missing, empty or "null" readings, including strings that merely contain "null", are
        // shown as 0 instead.
        if (outdoorPm25 == null || outdoorPm25.contains("null") || "null".equals(outdoorPm25) ||
                "".equals(outdoorPm25)) {
            outdoorPm25 = "0";
        }

        outdoorPm25Text.setText("室外PM2.5: " + outdoorPm25);

        // Handle indoor PM2.5 data
        int indoorPm25;
        String pm25 = onlineData.getPM25();

        // A null, empty or "null"-containing reading counts as 0, as the outdoor value does. A
        // decimal counts by its whole part.
        indoorPm25 = "".equals(pm25) || pm25 == null || pm25 == "" || pm25.contains("null") ? 0 : Float.valueOf(pm25).intValue();
        pm25View.setPercent(indoorPm25);
        // The level comes from the whole-number value, so 35.7 and 35 rate alike.
        pm25Text.setText(AirQualityUtils.getAqiLevel(indoorPm25));
        // textColorUpdater is assigned in onActivityCreated, which must run before data arrives.
        textColorUpdater.setPm25Background(indoorPm25, pm25Text);

        // Handle temperature data
        float indoorTemp;
        String temperature = onlineData.getTemperature();
        // Same rule as PM2.5, but parsed as a float, so decimal readings are accepted.
        indoorTemp = ("".equals(temperature)) || (temperature == null) || (temperature == "") ? 0 :
                Float.valueOf(temperature);
        // The ring takes the float unchanged, for example 23.5 from "23.5".
        temperatureView.setPercent(indoorTemp);
        temperatureText.setText(AirQualityUtils.getTemperatureLevel(indoorTemp));
        textColorUpdater.setTemperatureBackground(indoorTemp, temperatureText);

        // Handle humidity data
        float indoorHumidity;
        String humidity = onlineData.getHumidity();
        indoorHumidity = ("".equals(humidity)) || (humidity == null) || (humidity == "") ? 0 : Float.valueOf
                (humidity);
        // A null or empty humidity puts 0 on the ring and in the level rating.
        humidityView.setPercent(indoorHumidity);
        humidityText.setText(AirQualityUtils.getDrynessLevel(indoorHumidity));
        textColorUpdater.setHumidityBackground(indoorHumidity, humidityText);

        // Handle CO2 data
        int indoorCo2;
        String co2 = onlineData.getCO2();
        // CO2 is parsed as an integer, so a decimal string throws here.
        indoorCo2 = ("".equals(co2)) || (co2 == null) ? 0 : (co2 == "") ? 0 : Integer.valueOf(co2);
        // The ring receives the int value directly.
        co2View.setPercent(indoorCo2);
        co2Text.setText(AirQualityUtils.getCo2Level(indoorCo2));
        textColorUpdater.setCo2Background(indoorCo2, co2Text);

        // Handle PA data
        float indoorPa;
        String pa = onlineData.getPA();
        indoorPa = ("".equals(pa)) || (pa == null) || (pa == "") ? 0 :  Float.valueOf(pa);

        // The PA reading drives the tvoc ring and label, and is rated and colored with the HCHO
        // functions.
        tvocView.setPercent(indoorPa);
        tvocText.setText(AirQualityUtils.getHchoLevel(indoorPa));
        textColorUpdater.setHchoBackground(indoorPa, tvocText);

        // Select the PM2.5 tab on first load
        if (firstLoad) {
            firstLoad = false;
            // Fires TabCheckListener, which sends message 6.
            radioPm.setChecked(true);
        }

        // Device changed: remember it and notify the handler
        if (deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            // MAC unchanged since the last stored push, so no chart reload is requested.
            return;
        }
        // Saved before sending, so another update for this device returns early above.
        AppPreferences.setMyDeviceName(getActivity(), deviceMac);
        // On the first push for a new MAC, the first-load check has already queued message 6. The
        // removal below drops it, so exactly one remains.
        Message dataMsg = handler.obtainMessage();
        // Pending messages with the same code are dropped first, so at most one message 6 is
        // queued at a time.
        dataMsg.getTarget().removeMessages(6, null);
        dataMsg.what = 6;
        dataMsg.sendToTarget();
    }

    /**
     * Refreshes only the outdoor label. The stored source is looked for in the device list's
     * string form, and "pm25" and "aqi" have no branch of their own. If the text does not contain
     * the source, the pushed data's AQI PM2.5 is shown and the source is reset.
     */
    @Override
    public void onOutdoorDataChanged(WholeData wholeData) {
        String outdoorPm25 = null;
        super.onOutdoorDataChanged(wholeData);
        if (wholeData == null || getActivity() == null) {
            return;
        }

        List<Device> deviceList;
        try {
            if (AppPreferences.isLoginByMac(getActivity())) {
                deviceList = deviceRepository.getManualDeviceList();
            } else {
                deviceList = deviceRepository.getDeviceList();
            }
            
            if (deviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList.get(i).getDeviceMac())) {
                        // If no WholeData is stored for this MAC, the chained call throws, is
                        // caught, and 0 is shown.
                        outdoorPm25 = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        // Stops at the first device whose MAC matches the stored source.
                        break;
                    }
                }
            } else {
                // Same fallback as in onDataChanged. If the stored source is not found in the
                // device list, the source is reset to "pm25" and the stored device is cleared.
                outdoorPm25 = wholeData.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(), null);
                AppPreferences.setExpandablePosition(getActivity(), -1);
            }
        } catch (Exception e) {
            // Handle exception silently
        }

        // Uses the same "0" fallback as onDataChanged, including when an exception left the value
        // null.
        if (outdoorPm25 == null || outdoorPm25.contains("null") || "null".equals(outdoorPm25) ||
                "".equals(outdoorPm25)) {
            outdoorPm25 = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: " + outdoorPm25);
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

        // Must exist before the first onDataChanged, which colors every label with it.
        textColorUpdater = new ColorHelper();

        // Listeners are attached here rather than in onCreateView. eventCallback must therefore be
        // set through setEventCallback before this point to reach the key listeners.
        radioGroup.setOnCheckedChangeListener(new TabCheckListener());
        // Each button gets its own tag string for RemoteKeyListener.
        radioPm.setOnKeyListener(new RemoteKeyListener("rb_pm_B3L3", eventCallback));
        radioWendu.setOnKeyListener(new RemoteKeyListener("rb_wendu_B3L3", eventCallback));
        radioCo2.setOnKeyListener(new RemoteKeyListener("rb_co2_B3L3", eventCallback));
        radioTvoc.setOnKeyListener(new RemoteKeyListener("rb_tvoc_B3L3", eventCallback));
        radioShidu.setOnKeyListener(new RemoteKeyListener("rb_shidu_B3L3", eventCallback));
    }

    @Override
    public void onResume() {
        // Only logs; nothing is refreshed on resume.
        super.onResume();
        System.out.println("============RightFragmentB3L3========resume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Each tab sends one message code to the handler: 6 PM2.5, 7 temperature, 8 humidity, 10 CO2,
     * 11 TVOC. The PM2.5 labels are visible only on the PM2.5 tab.
     */
    class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Also runs for the setChecked calls in onTimeChanged and onDataChanged, not only for user
         * taps.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Needs handler to have been passed through the Handler constructor.
            Message message = handler.obtainMessage();
            // A checkedId that matches no case leaves the obtained message unsent.
            switch (checkedId) {
                case R.id.rb_pm:
                    outdoorLabel.setVisibility(View.VISIBLE);
                    bgLabel.setVisibility(View.VISIBLE);
                    pmLabel.setVisibility(View.VISIBLE);
                    indoorText.setVisibility(View.VISIBLE);
                    // A pending message with the same code is removed first, so switching tabs
                    // quickly leaves at most one request per code in the queue.
                    message.getTarget().removeMessages(6, null);
                    message.what = 6;
                    message.sendToTarget();
                    break;

                case R.id.rb_co2:
                    outdoorLabel.setVisibility(View.GONE);
                    bgLabel.setVisibility(View.GONE);
                    pmLabel.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    // With a null object, removeMessages drops every queued message with what 10
                    // on the handler.
                    message.getTarget().removeMessages(10, null);
                    message.what = 10;
                    message.sendToTarget();
                    break;

                case R.id.rb_shidu:
                    outdoorLabel.setVisibility(View.GONE);
                    bgLabel.setVisibility(View.GONE);
                    pmLabel.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(8, null);
                    message.what = 8;
                    message.sendToTarget();
                    break;

                case R.id.rb_wendu:
                    outdoorLabel.setVisibility(View.GONE);
                    bgLabel.setVisibility(View.GONE);
                    pmLabel.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(7, null);
                    message.what = 7;
                    message.sendToTarget();
                    break;

                case R.id.rb_tvoc:
                    outdoorLabel.setVisibility(View.GONE);
                    bgLabel.setVisibility(View.GONE);
                    pmLabel.setVisibility(View.GONE);
                    indoorText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(11, null);
                    message.what = 11;
                    message.sendToTarget();
                    break;
            }
        }

    }

}
