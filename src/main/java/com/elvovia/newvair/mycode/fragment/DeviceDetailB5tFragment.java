/*
 * Shows one device's readings: indoor PM2.5 and TVOC as gauges with level text and colour, the
 * outdoor PM2.5 as text, and the device MAC. BaseFragment callbacks drive it: onDataChanged and
 * onOutdoorDataChanged fill the views, while time, weather and index updates go on to
 * MainActivity's mainFragment. A radio group picks PM or TVOC and posts message 6 or 9 to a shared
 * Handler, which also gets 6 when the device MAC or the hour changes. The callbacks use views
 * found in onCreateView and the ColorHelper made in onActivityCreated, so both must have run
 * first.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_b5t_tvoc;
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.List;

public class DeviceDetailB5tFragment extends BaseFragment{
    /**
     * backgroundText and outdoorText are visible only while PM is checked; ModeCheckListener hides
     * them for TVOC.
     */
    private TextView pm25Text, outdoorPm25Text, macText, outdoorText, backgroundText, tvocText;
    private RadioGroup radioGroup;
    public RadioButton rbPm;
    private RadioButton rbTvoc;
    public LineGraphicView lineGraph;
    /**
     * Read once in onActivityCreated to build the key listeners, so setKeyCallback must come
     * before that; a later call does not reach them.
     */
    private ScrollStopListener keyCallback;
    String deviceMac;
    /**
     * Target of messages 6 and 9; set by the one-arg constructor or, failing that, from
     * HandlerHolder in onActivityCreated.
     */
    private Handler handler;
    private ColorHelper colorHelper;
    private DeviceDataStore deviceRepository;


    private CommandDispatcher dataManager;
    private View rootView;
    private int hour;
    private ShowPercentView_pm25 pm25Percent;
    private ShowPercentView_b5t_tvoc tvocPercent;
    /**
     * Cleared by the first non-null data update, which checks PM once.
     */
    private boolean firstLoad = true;


    public DeviceDetailB5tFragment() {
    }

    /**
     * Sets the handler that onDataChanged and the radio listener post through. A page that the
     * system rebuilds through the no-arg constructor takes it from HandlerHolder in
     * onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB5tFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only looks views up in rootView, so it needs the layout that onCreateView inflates;
     * listeners are added later in onActivityCreated.
     */
    public void initViews() {

        pm25Percent = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview_pm25);
        tvocPercent = (ShowPercentView_b5t_tvoc) rootView.findViewById(R.id.myshowPercentview_b5t_tvoc);
        pm25Text = (TextView) rootView.findViewById(R.id.pm25view);
        outdoorPm25Text = (TextView) rootView.findViewById(R.id.outdoorpm25view);
        macText = (TextView) rootView.findViewById(R.id.mac_tv);

        tvocText = (TextView) rootView.findViewById(R.id.tvoc);
        backgroundText = (TextView) rootView.findViewById(R.id.tv_bg);
        outdoorText = (TextView) rootView.findViewById(R.id.tv_shiwai);

        lineGraph = (LineGraphicView) rootView.findViewById(R.id.line_graphic);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);

        rbPm = (RadioButton) rootView.findViewById(R.id.rb_pm);
        rbTvoc = (RadioButton) rootView.findViewById(R.id.rb_tvoc);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("airapp: ========RightFragmentB5T======================onCreateView========");
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b5t, container, false);
        dataManager = CommandDispatcher.getInstance();
        deviceRepository = DeviceDataStore.getInstance();
        initViews();
        return rootView;
    }
    @Override
    public void onIndexChanged(int mode) {
        super.onIndexChanged(mode);
        ((MainActivity)getActivity()).mainFragment.setWifiIcon(mode);
    }

    public void setKeyCallback(ScrollStopListener callback) {
        keyCallback = callback;
    }

    @Override
    public void onTimeChanged(DateAndTime time) {
        super.onTimeChanged(time);
        ((MainActivity)getActivity()).mainFragment.onTimeUpdated(time);
        hour = Integer.valueOf(time.getHour());
        // If the page is hidden, the stored hour stays old, so the refresh below happens on the
        // first time update after the page is shown again.
        if (hour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            // setChecked(true) alone does nothing on an already checked button; unchecking first
            // makes it change state, so ModeCheckListener's PM case posts message 6. Example:
            // stored hour 9, an update at 10 gives hour 10, PM is re-checked and 10 is stored.
            rbPm.setChecked(false);
            rbPm.setChecked(true);
            AppPreferences.setMyTime(getActivity(), hour);
        }
    }

    @Override
    public void onWeatherChanged(Weather weather) {
        super.onWeatherChanged(weather);
        ((MainActivity)getActivity()).mainFragment.showWeather(weather);
    }

    @Override
    public void onDataChanged(WholeData data) {
        super.onDataChanged(data);
        // Skips null data and updates that arrive while detached, since the preference reads below
        // need the activity.
        if (data == null || getActivity() == null) {
            return;
        }
        deviceMac = data.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);
        String outdoorDisplayPm25 = null;
        try{
            // The preference picks the outdoor source: "pm25" and "aqi" read fields of this same
            // data, and any other value is taken as the MAC of a listed device whose own PM2.5 is
            // shown.
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                outdoorDisplayPm25 = data.getData().getAQIPM25();
            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                outdoorDisplayPm25 = data.getData().getAQIData();
            } else {
                List<Device> deviceList;
                if (AppPreferences.isLoginByMac(getActivity())){
                    deviceList = deviceRepository.getManualDeviceList();
                }else {
                    deviceList = deviceRepository.getDeviceList();
                }
                // A text search of the list's string form; if the saved MAC is not found, this
                // data's AQIPM25 is shown and the preference returns to "pm25", with the outdoor
                // name and list position cleared.
                if (!deviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                    outdoorDisplayPm25 = data.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                } else {
                    // No break: each match repeats the same lookup by the saved MAC, so the value
                    // does not change.
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList.get(i).getDeviceMac())) {
                            // A null WholeData or data part throws here; the catch then leaves the
                            // value null, which shows as 0.
                            outdoorDisplayPm25 = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        // Null, empty or anything containing "null" shows as 0, e.g. "null" gives "室外PM2.5: 0".
        if (outdoorDisplayPm25 == null || outdoorDisplayPm25.contains("null") || "null".equals(outdoorDisplayPm25) || "".equals(outdoorDisplayPm25)) {
            outdoorDisplayPm25 = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: " + outdoorDisplayPm25);
        // A null, empty or "null"-containing indoor PM2.5 counts as 0, as the outdoor value does; a
        // decimal counts by its whole part.
        String indoorDisplayPm25 = data.getData().getPM25();
        int pm25 = 0;
        if (!"".equals(indoorDisplayPm25) && indoorDisplayPm25!=null && indoorDisplayPm25!="" && !indoorDisplayPm25.contains("null")) {
            pm25 = Float.valueOf(indoorDisplayPm25).intValue();
        }
        pm25Percent.setPercent(pm25);
        // The gauge, the level text and the text's colour all use the same integer.
        pm25Text.setText(AirQualityUtils.getAqiLevel(pm25));
        colorHelper.setPm25Background(pm25,pm25Text);
        String tvocDisplayTvoc = data.getData().getTVOC();
        float tvoc = 0;
        // Null or empty TVOC counts as 0; other text is parsed with its decimals kept, so "0.35"
        // gives 0.35f for the gauge, the level and the colour.
        if (!"".equals(tvocDisplayTvoc) && tvocDisplayTvoc!=null && tvocDisplayTvoc!="") {
            tvoc = Float.valueOf(tvocDisplayTvoc);
        }
        tvocPercent.setPercent(tvoc);

          tvocText.setText(AirQualityUtils.getTvocLevel(tvoc));
        colorHelper.setTvocBackground(tvoc, tvocText);

        // Checking PM here fires ModeCheckListener's PM case, which posts message 6, unless PM was
        // already checked.
        if (firstLoad) {
            firstLoad = false;
            rbPm.setChecked(true);
        }

        // Only a change of MAC from the stored device name posts here; repeated data from the same
        // device does not.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(), deviceMac);
            Message msg = handler.obtainMessage();
            // obtainMessage makes the handler the target; any queued message 6 is removed first so
            // at most one is pending, and the new message, not yet queued, is untouched.
            msg.getTarget().removeMessages(6, null);
            msg.what = 6;
            msg.sendToTarget();
        }



    }



    /**
     * Updates only the outdoor text; there is no "pm25" or "aqi" branch here, so those values also
     * go through the list search below.
     */
    @Override
    public void onOutdoorDataChanged(WholeData data) {
        super.onOutdoorDataChanged(data);
        if (data == null || getActivity() == null) {
            return;
        }
        String outdoorDisplayPm25 = null;
        try{
            List<Device> deviceList;
            if (AppPreferences.isLoginByMac(getActivity())){
                deviceList = deviceRepository.getManualDeviceList();
            }else {
                deviceList = deviceRepository.getDeviceList();
            }
            if (!deviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                outdoorDisplayPm25 = data.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(), null);
                AppPreferences.setExpandablePosition(getActivity(), -1);
            } else {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList.get(i).getDeviceMac())) {
                        outdoorDisplayPm25 = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        break;
                    }
                }
            }
        }catch (Exception e){

        }
        if (outdoorDisplayPm25 == null || outdoorDisplayPm25.contains("null") || "null".equals(outdoorDisplayPm25) || "".equals(outdoorDisplayPm25)) {
            outdoorDisplayPm25 = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: " + outdoorDisplayPm25);
    }

    /**
     * PM shows the outdoor and background labels and posts 6, and TVOC hides them and posts 9;
     * removing the same what first keeps at most one of each queued. Checks made before
     * onActivityCreated installs this listener post nothing.
     */
    class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            Message msg = handler.obtainMessage();
            switch (checkedId) {
                case R.id.rb_pm:

                    outdoorText.setVisibility(View.VISIBLE);
                    backgroundText.setVisibility(View.VISIBLE);
                    msg.getTarget().removeMessages(6, null);
                    msg.what = 6;
                    msg.sendToTarget();
                    break;


                case R.id.rb_tvoc:

                    outdoorText.setVisibility(View.GONE);
                    backgroundText.setVisibility(View.GONE);
                    msg.getTarget().removeMessages(9, null);
                    msg.what = 9;
                    msg.sendToTarget();
                    break;

                default:
                    break;

            }
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }
        System.out.println (
				"========RightFragmentB5T======================onActivityCreated========");
        // onDataChanged colours through this, so data updates need this method to have run.
        colorHelper = new ColorHelper();
        radioGroup.setOnCheckedChangeListener(new ModeCheckListener());
        // Each button reports remote keys under its own tag to keyCallback.
        rbPm.setOnKeyListener(new RemoteKeyListener("rb_pm_b5t", keyCallback));
        rbTvoc.setOnKeyListener(new RemoteKeyListener("rb_tvoc_b5t", keyCallback));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("============RightFragmentB5T========resume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }





}
