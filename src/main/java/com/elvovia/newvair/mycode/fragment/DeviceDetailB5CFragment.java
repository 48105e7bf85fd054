/*
 * Shows one device's readings: indoor PM2.5 and CO2 as percent views with a level text and a
 * colored background, plus an outdoor PM2.5 figure whose source is picked by the stored AqiOrPm25
 * preference. onCreateView inflates the layout and finds every view, then onActivityCreated adds a
 * fallback handler, the ColorHelper and the listeners; onDataChanged depends on both having run.
 * Checking a radio button shows or hides the PM labels and posts message 6 or 10 to the shared
 * handler, and a new device MAC or a new hour also leads to message 6. Time, weather and index
 * updates are passed on to MainActivity's mainFragment.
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
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.view.ColorHelper;
import com.elvovia.newvair.mycode.view.LineGraphicView;
import com.elvovia.newvair.mycode.view.ShowPercentView_b5c;
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.util.List;

/**
 * B5C
 */
public class DeviceDetailB5CFragment extends BaseFragment {

    /**
     * Set from every data update and compared with the stored MyDeviceName to detect a switch of
     * device.
     */
    private String deviceMac;

    private View rootView;

    private ShowPercentView_b5c co2PercentView;
    private ShowPercentView_pm25 pm25PercentView;
    private TextView pm25Text;
    private TextView outdoorPm25Text;
    private TextView co2Text;
    public RadioButton pmRadio;
    private RadioButton co2Radio;
    private TextView macText;
    private TextView backgroundLabelText;
    private TextView outdoorLabelText;
    private TextView pmLabelText;
    private TextView indoorLabelText;



    public LineGraphicView lineGraphicView;

    private ColorHelper colorHelper;


    /**
     * True until the first onDataChanged that gets past its null checks, which then checks pmRadio
     * once.
     */
    private boolean firstLoad = true;

    /**
     * Hour parsed from the last DateAndTime; compared with the stored MyTime so the refresh runs
     * once per hour.
     */
    private int currentHour;

    /**
     * Target of messages 6 and 10. It must be set before any radio change or data update, since
     * both call obtainMessage on it.
     */
    private Handler handler;

    /**
     * Read only in onActivityCreated, where it is handed to the two RemoteKeyListener objects, so
     * a value set after that does not reach them.
     */
    private ScrollStopListener scrollStopListener;

    private DeviceDataStore dataStore;
    private CommandDispatcher commandDispatcher;
    private RadioGroup radioGroup;

    public DeviceDetailB5CFragment() {
    }

    /**
     * RadioCheckedListener and the MAC-change message both post through this handler. A page that
     * the system rebuilds through the no-arg constructor takes it from HandlerHolder in
     * onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB5CFragment(Handler handler) {
        this.handler = handler;
    }


    public void initViews(){
        pm25PercentView = rootView.findViewById(R.id.myshowPercentview_pm25);
        co2PercentView = rootView.findViewById(R.id.myshowPercentview_b5c);
        pm25Text = rootView.findViewById(R.id.pm25view);
        outdoorPm25Text = rootView.findViewById(R.id.outdoorpm25view);
        macText = rootView.findViewById(R.id.mac_tv);
        co2Text = rootView.findViewById(R.id.tvoc);
        backgroundLabelText = rootView.findViewById(R.id.tv_bg);
        outdoorLabelText = rootView.findViewById(R.id.tv_shiwai);
        pmLabelText = rootView.findViewById(R.id.tv_);
        indoorLabelText = rootView.findViewById(R.id.tv_shinei);
        lineGraphicView = rootView.findViewById(R.id.line_graphic);
        radioGroup = rootView.findViewById(R.id.rg_fragment);
        pmRadio = rootView.findViewById(R.id.rb_pm);
        co2Radio = rootView.findViewById(R.id.rb_tvoc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("sampleco: ========RightFragmentB5C======================onCreateView========");
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b5c, container, false);

        commandDispatcher = CommandDispatcher.getInstance();
        dataStore = DeviceDataStore.getInstance();

        initViews();
        return rootView;
    }

    @Override
    public void onIndexChanged(int index) {
        // Casting getActivity() requires the host to be MainActivity; the time and weather
        // callbacks rely on the same cast.
        super.onIndexChanged(index);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(index);
    }

    public void setScrollStopListener(ScrollStopListener scrollStopListener) {
        this.scrollStopListener = scrollStopListener;
    }

    @Override
    public void onTimeChanged(DateAndTime dateAndTime) {
        super.onTimeChanged(dateAndTime);

        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(dateAndTime);

        // getHour() text is parsed as an integer, so "08" gives 8.
        currentHour = Integer.valueOf(dateAndTime.getHour());
        // Acts only when the hour differs from the stored one and the page is visible; a hidden
        // page leaves MyTime as it was. Example: stored 8, an update at hour 9 refreshes and
        // stores 9, and a second update at 9 does nothing.
        if(currentHour != AppPreferences.getMyTime(getActivity()) && !isHidden()){
            // setChecked(true) on a button that is already checked is no change, so unchecking
            // first makes the group listener run for rb_pm and post message 6 again.
            pmRadio.setChecked(false);
            pmRadio.setChecked(true);
            AppPreferences.setMyTime(getActivity(),currentHour);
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

        // Both the MAC label and the device-change check at the end use this value.
        deviceMac = wholeData.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);

        // 室外pm25获取
        String pmString = null;
        try {
            // The preference holds "pm25", "aqi" or a device MAC; the first two read fields of
            // this same data object.
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))){
                pmString = wholeData.getData().getAQIPM25();
            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))){
                pmString = wholeData.getData().getAQIData();
            } else {
                // Manual list when logged in by MAC, otherwise the normal device list;
                // onOutdoorDataChanged picks its list the same way.
                List<Device> devices;
                if (AppPreferences.isLoginByMac(getActivity())){
                    devices = dataStore.getManualDeviceList();
                } else {
                    devices = dataStore.getDeviceList();
                }

                // The test runs on the list's text, so a stored value that is only part of that
                // text passes here; the loop then finds no exact MAC and the value shows as "0". A
                // value found nowhere resets the preference to "pm25", clears the outdoor name,
                // sets the expandable position to -1 and shows this data's AQIPM25.
                if (!devices.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))){
                    pmString = wholeData.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(),"pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(),null);
                    AppPreferences.setExpandablePosition(getActivity(),-1);
                } else {
                    pmString = null;
                    // With no break every entry is checked; each match reads the same stored data,
                    // so the result is the same as for the first match.
                    for (int i = 0; i < devices.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(devices.get(i).getDeviceMac())){
                            pmString = dataStore.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        }
                    }
                }
            }
        } catch (Exception e){

        }

        // Null, empty or "null"-containing text shows as "0"; any other text is shown as received,
        // decimals included.
        if ((pmString == null) || (pmString.contains("null")) || ("null".equals(pmString)) || ("".equals(pmString))){
            pmString = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: "+pmString);


        // 室内pm25获取
        String pm25 = wholeData.getData().getPM25();
        int pm25Int = 0;
        // Null, empty or "null"-containing PM2.5 shows as 0, as the outdoor value does, and
        // "".equals is safe on null. A decimal counts by its whole part.
        if ("".equals(pm25) || pm25 == null || pm25 == "" || pm25.contains("null")) {
        } else {
            pm25Int = Float.valueOf(pm25).intValue();
        }
        // The percent view, the level text and the background all take the whole-number value; for
        // example "35.7" gives 35.
        pm25PercentView.setPercent(pm25Int);
        pm25Text.setText(AirQualityUtils.getAqiLevel(pm25Int));
        colorHelper.setPm25Background(pm25Int, pm25Text);


        String co2 = wholeData.getData().getCO2();
        int co2Int = 0;
        // Null or empty CO2 leaves 0; other text is parsed as a whole number, so "650" gives 650.
        if (!"".equals(co2) && co2 != null && co2 != "") {
            co2Int = Integer.valueOf(co2);
        }

        co2PercentView.setPercent(co2Int);
        co2Text.setText(AirQualityUtils.getCo2Level(co2Int));
        colorHelper.setCo2Background(co2Int, co2Text);

        // Runs once per fragment instance; if pmRadio is not checked yet, checking it fires the
        // group listener, which shows the PM labels and posts message 6.
        if (firstLoad) {
            firstLoad = false;
            pmRadio.setChecked(true);
        }

        // Message 6 goes out only when the MAC differs from the stored one; storing it first means
        // the next update with the same MAC posts nothing.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(),deviceMac);
            Message msg = handler.obtainMessage();
            // removeMessages with a null object drops every pending what 6 on this handler, so
            // repeated changes leave only the newly sent one queued.
            msg.getTarget().removeMessages(6,null);
            msg.what = 6;
            msg.sendToTarget();
        }
    }

    /**
     * This uses the same device-source rules as onDataChanged but has no "pm25"/"aqi" branches.
     * Unless the list text contains those words, this resolves to AQIPM25 and resets "aqi" to
     * "pm25". Here the loop stops at the first exact MAC match.
     */
    @Override
    public void onOutdoorDataChanged(WholeData wholeData) {
        super.onOutdoorDataChanged(wholeData);
        if (wholeData == null || getActivity() == null) {
            return;
        }

        String pmString = null;
        try {
            List<Device> devices;
            if (AppPreferences.isLoginByMac(getActivity())){
                devices = dataStore.getManualDeviceList();
            } else {
                devices = dataStore.getDeviceList();
            }

            if (!devices.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))){
                pmString = wholeData.getData().getAQIPM25();
                AppPreferences.setAqiOrPm25(getActivity(),"pm25");
                AppPreferences.setSelectorOutdoorName(getActivity(),null);
                AppPreferences.setExpandablePosition(getActivity(),-1);
            } else {
                pmString = null;
                for (int i = 0; i < devices.size(); i++) {
                    if (AppPreferences.getAqiOrPm25(getActivity()).equals(devices.get(i).getDeviceMac())){
                        // Here the outdoor value is the PM25 of the chosen device's own stored
                        // data, not a field of wholeData.
                        pmString = dataStore.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        break;
                    }
                }
            }
        } catch (Exception e){

        }

        if ((pmString == null) || (pmString.contains("null")) || ("null".equals(pmString)) || ("".equals(pmString))){
            pmString = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: "+pmString);


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }
        System.out.println("========RightFragmentB5T======================onActivityCreated========");

        // This runs after onCreateView, so radioGroup and the buttons already exist. colorHelper
        // is first needed in onDataChanged.
        colorHelper = new ColorHelper();
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());

        // Each key listener receives scrollStopListener as it is at this moment, which is null if
        // setScrollStopListener has not run yet.
        pmRadio.setOnKeyListener(new RemoteKeyListener("rb_pm_b5c",scrollStopListener));
        co2Radio.setOnKeyListener(new RemoteKeyListener("rb_co2_b5c",scrollStopListener));

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("============RightFragmentB5T========resume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * For rb_pm it shows the four PM labels and posts 6; for rb_tvoc, the CO2 button on this page,
     * it hides them and posts 10. Any other id does nothing, and the obtained message is then
     * never sent.
     */
    class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // obtainMessage sets this handler as the message's target, which getTarget() below
            // relies on.
            Message message = handler.obtainMessage();
            switch (checkedId) {
                case R.id.rb_pm:
                    outdoorLabelText.setVisibility(View.VISIBLE);
                    backgroundLabelText.setVisibility(View.VISIBLE);
                    pmLabelText.setVisibility(View.VISIBLE);
                    indoorLabelText.setVisibility(View.VISIBLE);
                    message.getTarget().removeMessages(6,null);
                    message.what = 6;
                    message.sendToTarget();
                    break;
                case R.id.rb_tvoc:
                    // GONE takes the labels out of the layout, not only out of sight.
                    outdoorLabelText.setVisibility(View.GONE);
                    backgroundLabelText.setVisibility(View.GONE);
                    pmLabelText.setVisibility(View.GONE);
                    indoorLabelText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(10,null);
                    message.what = 10;
                    message.sendToTarget();
                    break;
            }
        }
    }
}
