/*
 * Shows one device's indoor and outdoor PM2.5 as gauges with level text, colours the level texts,
 * and shows the device MAC. BaseFragment callbacks drive it: onDataChanged refreshes both values,
 * onOutdoorDataChanged only the outdoor one, and time, weather and index updates go on to
 * MainActivity's mainFragment. The outdoor value comes from this data's getAQIPM25 or getAQIData,
 * or from another listed device saved in AppPreferences. A single PM radio button posts message 6
 * to a shared Handler, which also gets 6 when the device MAC or the hour changes. Views come from
 * onCreateView, and the colour helper and listener from onActivityCreated, so updates need both to
 * have run.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_outdoor_pm25;
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.List;

public class DeviceDetailB5wFragment extends BaseFragment{
    private RadioGroup radioGroup;
    private RadioButton rbPm;
    public LineGraphicView lineGraph;
    /**
     * Read once in onActivityCreated for rbPm's key listener; a setKeyCallback call after that
     * does not reach it.
     */
    private ScrollStopListener keyCallback;
    /**
     * Target of message 6; set by the one-arg constructor or, if still null, from HandlerHolder in
     * onActivityCreated.
     */
    private Handler handler;
    private ColorHelper colorHelper;
    private DeviceDataStore deviceRepository;


    private CommandDispatcher dataManager;
    private View rootView;
    private int hour;

    /**
     * True until the first non-null data update checks rbPm.
     */
    private boolean firstLoad = true;
    private ShowPercentView_pm25 pm25Percent;
    /**
     * Outdoor gauge, fed by both onDataChanged and onOutdoorDataChanged.
     */
    private ShowPercentView_outdoor_pm25 outdoorPm25Percent;
    private TextView macText, outdoorText, pm25Text;
    private String deviceMac;


    public DeviceDetailB5wFragment() {
    }

    /**
     * Sets the handler, which onDataChanged and PmCheckListener post through. A page that the
     * system rebuilds through the no-arg constructor takes it from HandlerHolder in
     * onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB5wFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Finds views only; onCreateView calls it after inflating, and the listeners go on in
     * onActivityCreated.
     */
    private void initViews() {

        pm25Percent = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview_pm25);
        outdoorPm25Percent = (ShowPercentView_outdoor_pm25) rootView.findViewById(R.id.myshowPercentview_outdoor_pm25);
        macText = (TextView) rootView.findViewById(R.id.mac_tv);
        outdoorText = (TextView) rootView.findViewById(R.id.outdoor_tv);
        pm25Text = (TextView) rootView.findViewById(R.id.pm25_tv);
        lineGraph = (LineGraphicView) rootView.findViewById(R.id.line_graphic);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);

        rbPm = (RadioButton) rootView.findViewById(R.id.rb_pm);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("airapp: ========RightFragmentB5W======================onCreateView========");
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b5w, container, false);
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
        // Runs once per hour change while the page is shown: the new hour is stored, and a hidden
        // page keeps the old hour, so it refreshes when next shown.
        if (hour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
            // Unchecking first makes setChecked(true) a real change, so PmCheckListener runs and
            // posts message 6 even if PM was already checked.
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
        // Null data or a detached page ends here; every preference read below needs the activity.
        if (data == null || getActivity() == null) {
            return;
        }
        deviceMac = data.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);
        String outdoorDisplayPm25 = null;
        try{
            // "pm25" and "aqi" take the outdoor value from this data; any other saved value is
            // treated as a device MAC whose stored PM2.5 is shown.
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
                // A text search over the list's string form; a saved MAC not found there falls
                // back to AQIPM25 and resets the preference to "pm25", clearing the outdoor name
                // and list position.
                if (!deviceList.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
                    outdoorDisplayPm25 = data.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                } else {
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(deviceList.get(i).getDeviceMac())) {
                            // A null WholeData or data part throws; the catch leaves the value
                            // null, which shows as 0 below.
                            outdoorDisplayPm25 = deviceRepository.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        // For example, null, "" and "null" all become "0", which the gauge and level text then
        // read.
        if (outdoorDisplayPm25 == null || outdoorDisplayPm25.contains("null") || "null".equals(outdoorDisplayPm25) || "".equals(outdoorDisplayPm25)) {
            outdoorDisplayPm25 = "0";
        }
        // A "NaN" in the text becomes "0" before parsing, e.g. "NaN" gives "0".
        if (outdoorDisplayPm25.contains("NaN")) {
            outdoorDisplayPm25 = outdoorDisplayPm25.replace("NaN", "0");
        }
        if (outdoorDisplayPm25.contains("NaN")) {
            outdoorDisplayPm25 = outdoorDisplayPm25.replace("NaN", "0");
        }
        // The gauge takes the whole part and the level lookup the float, so "35.5" gives 35 and
        // 35.5f.
        int outdoorPm25 = Float.valueOf(outdoorDisplayPm25).intValue();
        outdoorPm25Percent.setPercent(outdoorPm25);
        outdoorText.setText(AirQualityUtils.getAqiLevel(Float.valueOf(outdoorDisplayPm25)));

        String indoorDisplayPm25 = data.getData().getPM25();
        int pm25 = 0;
        // A null, empty or "null"-containing indoor PM2.5 counts as 0, as the outdoor value does; a
        // decimal counts by its whole part.
        if (!"".equals(indoorDisplayPm25) && indoorDisplayPm25!=null && indoorDisplayPm25!="" && !indoorDisplayPm25.contains("null")) {
            pm25 = Float.valueOf(indoorDisplayPm25).intValue();
        }
        pm25Percent.setPercent(pm25);
        pm25Text.setText(AirQualityUtils.getAqiLevel(pm25));
        // Each level text is coloured by its own value: the outdoor one by the truncated outdoor
        // PM2.5, the indoor one by the indoor value.
        colorHelper.setPm25Background(outdoorPm25,outdoorText);
        colorHelper.setPm25Background(pm25,pm25Text);

        // Checking rbPm here fires PmCheckListener, which posts message 6, unless it was checked
        // already.
        if (firstLoad) {
            firstLoad = false;
            rbPm.setChecked(true);
        }

        // A MAC that differs from the stored device name is saved and message 6 is posted; data
        // from the same device posts nothing.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(), deviceMac);
            Message msg = handler.obtainMessage();
            // obtainMessage makes the handler the target; clearing queued 6s first keeps one
            // pending, and this unsent message is not affected.
            msg.getTarget().removeMessages(6, null);
            msg.what = 6;
            msg.sendToTarget();
        }



    }

    /**
     * Refreshes only the outdoor gauge and level text and applies no colour, so the outdoor colour
     * stays as onDataChanged last set it; with no "pm25" or "aqi" branch, those values also go
     * through the list search.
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
            // Same fallback as onDataChanged: AQIPM25 of this data, with the preference set back
            // to "pm25".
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
        // As in onDataChanged; "NaN" parses as NaN, whose whole part is 0.
        int outdoorPm25 = Float.valueOf(outdoorDisplayPm25).intValue();
        outdoorPm25Percent.setPercent(outdoorPm25);
        outdoorText.setText(AirQualityUtils.getAqiLevel(Float.valueOf(outdoorDisplayPm25)));
    }
    /**
     * Only rb_pm is handled: it drops any queued message 6 and posts a new one, and other ids
     * obtain and post nothing. Installed in onActivityCreated, so checks made earlier post
     * nothing.
     */
    class PmCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Message msg;
            switch (checkedId) {
                case R.id.rb_pm:
                    msg = handler.obtainMessage();
                    msg.getTarget().removeMessages(6, null);
                    msg.what = 6;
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
				"========RightFragmentB5W======================onActivityCreated========");
        // onDataChanged colours through this, so data updates must come after this method.
        colorHelper = new ColorHelper();
        radioGroup.setOnCheckedChangeListener(new PmCheckListener());
        // rbPm reports remote keys under its own tag to keyCallback.
        rbPm.setOnKeyListener(new RemoteKeyListener("rb_pm_b5w", keyCallback));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("============RightFragmentB5W========resume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }





}
