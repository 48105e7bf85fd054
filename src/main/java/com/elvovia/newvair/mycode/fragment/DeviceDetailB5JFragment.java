/*
 * Shows one device's readings: indoor PM2.5 as a whole number and a PA value as a float, each as a
 * percent view, a level text and a colored background, plus an outdoor PM2.5 figure whose source
 * follows the stored AqiOrPm25 preference. Views are found in onCreateView; onActivityCreated then
 * adds a fallback handler, the ColorHelper and the listeners, which onDataChanged needs. The radio
 * group toggles the PM labels and posts message 6 or 11 to the shared handler, and a new device
 * MAC or a new hour also leads to message 6. Time, weather and index updates go to MainActivity's
 * mainFragment.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_b5j;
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
 * B5J
 */
public class DeviceDetailB5JFragment extends BaseFragment {

    /**
     * Updated on each data change and compared with the stored MyDeviceName to tell when the
     * device shown has changed.
     */
    private String deviceMac;

    private View rootView;

    private ShowPercentView_b5j paPercentView;
    private ShowPercentView_pm25 pm25PercentView;
    private TextView pm25Text;
    private TextView outdoorPm25Text;
    private TextView paText;
    public RadioButton pmRadio;
    private RadioButton paRadio;
    private TextView macText;
    private TextView backgroundLabelText;
    private TextView outdoorLabelText;
    private TextView pmLabelText;
    private TextView indoorLabelText;



    public LineGraphicView lineGraphicView;

    private ColorHelper colorHelper;

    /**
     * Cleared by the first onDataChanged that passes its null checks, which checks pmRadio a
     * single time.
     */
    private boolean firstLoad = true;

    /**
     * Hour of the last DateAndTime, checked against the stored MyTime so the refresh happens once
     * per hour.
     */
    private int currentHour;

    /**
     * Receives messages 6 and 11; radio changes and data updates both call obtainMessage on it, so
     * it must be set first.
     */
    private Handler handler;

    /**
     * Only onActivityCreated reads it, passing it to the key listeners, so a later call to the
     * setter does not reach them.
     */
    private ScrollStopListener scrollStopListener;

    private DeviceDataStore dataStore;
    private CommandDispatcher commandDispatcher;
    private RadioGroup radioGroup;

    public DeviceDetailB5JFragment() {
    }

    /**
     * Sets handler, which the radio listener and the MAC-change message post through. A page that
     * the system rebuilds through the no-arg constructor takes it from HandlerHolder in
     * onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB5JFragment(Handler handler) {
        this.handler = handler;
    }

    public void initViews(){
        pm25PercentView = rootView.findViewById(R.id.myshowPercentview_pm25);
        paPercentView = rootView.findViewById(R.id.myshowPercentview_b5j);
        pm25Text = rootView.findViewById(R.id.pm25_tv);
        outdoorPm25Text = rootView.findViewById(R.id.out_tv);
        pmLabelText = rootView.findViewById(R.id.tv_);
        indoorLabelText = rootView.findViewById(R.id.tv_shinei);
        macText = rootView.findViewById(R.id.mac_tv);
        paText = rootView.findViewById(R.id.tvoc);
        backgroundLabelText = rootView.findViewById(R.id.tv_bg);
        outdoorLabelText = rootView.findViewById(R.id.tv_shiwai);
        lineGraphicView = rootView.findViewById(R.id.line_graphic);
        radioGroup = rootView.findViewById(R.id.rg_fragment);
        pmRadio = rootView.findViewById(R.id.rb_pm);
        paRadio = rootView.findViewById(R.id.rb_tvoc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("sampleco: ========RightFragmentB5T======================onCreateView========");
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b5j, container, false);

        commandDispatcher = CommandDispatcher.getInstance();
        dataStore = DeviceDataStore.getInstance();

        initViews();
        return rootView;
    }

    @Override
    public void onIndexChanged(int index) {
        // The cast needs MainActivity as host, as do the time and weather callbacks.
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

        // Hour text becomes an int, for example "23" gives 23.
        currentHour = Integer.valueOf(dateAndTime.getHour());
        // Runs only for a new hour on a visible page; while hidden, MyTime keeps its old value.
        // Example: stored 22, an update at 23 refreshes and stores 23, later updates at 23 do
        // nothing.
        if(currentHour != AppPreferences.getMyTime(getActivity()) && !isHidden()){
            // Checking an already checked button changes nothing, so the uncheck makes the recheck
            // fire the group listener for rb_pm, which posts message 6.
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

        // Used for the MAC label and for the device-change check at the end of this method.
        deviceMac = wholeData.getData().getDeviceMac();
        macText.setText("设备MAC:" + deviceMac);

        // 室外pm25获取
        String pmString = null;
        try {
            // The stored choice is "pm25", "aqi" or a device MAC; "pm25" and "aqi" read fields of
            // this same data.
            if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))){
                pmString = wholeData.getData().getAQIPM25();
            } else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))){
                pmString = wholeData.getData().getAQIData();
            } else {
                // Login by MAC selects the manual list, otherwise the normal device list.
                List<Device> devices;
                if (AppPreferences.isLoginByMac(getActivity())){
                    devices = dataStore.getManualDeviceList();
                } else {
                    devices = dataStore.getDeviceList();
                }

                // Matching runs on the list's text first, so a value that is only part of that
                // text passes but then matches no MAC exactly and shows "0". A value absent from
                // the text falls back to this data's AQIPM25, resets the choice to "pm25", clears
                // the outdoor name and sets the expandable position to -1.
                if (!devices.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))){
                    pmString = wholeData.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(),"pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(),null);
                    AppPreferences.setExpandablePosition(getActivity(),-1);
                } else {
                    pmString = null;
                    // All entries are checked with no break; every match reads the same stored
                    // data, so the outcome is that of the first match.
                    for (int i = 0; i < devices.size(); i++) {
                        if (AppPreferences.getAqiOrPm25(getActivity()).equals(devices.get(i).getDeviceMac())){
                            pmString = dataStore.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        }
                    }
                }
            }
        } catch (Exception e){

        }

        // "0" replaces null, empty or "null"-containing text; other text appears exactly as
        // received.
        if ((pmString == null) || (pmString.contains("null")) || ("null".equals(pmString)) || ("".equals(pmString))){
            pmString = "0";
        }
        outdoorPm25Text.setText("室外PM2.5: "+pmString);


        // 室内pm25获取
        String pm25 = wholeData.getData().getPM25();
        int pm25Int = 0;
        // Null, empty or "null"-containing PM2.5 gives 0, as the outdoor value does, and checking
        // "".equals first is safe on null. A decimal counts by its whole part.
        if (!"".equals(pm25) && pm25 != null && pm25 != "" && !pm25.contains("null")) {
            pm25Int = Float.valueOf(pm25).intValue();
        }

        // All three PM2.5 displays use the whole part, so "41.9" gives 41.
        pm25PercentView.setPercent(pm25Int);
        pm25Text.setText(AirQualityUtils.getAqiLevel(pm25Int));
        colorHelper.setPm25Background(pm25Int, pm25Text);

        String paString = wholeData.getData().getPA();
        float paFloat = 0;
        // PA stays 0 when null or empty; other text is parsed as a float, so "0.08" gives 0.08,
        // and the percent view, getHchoLevel and setHchoBackground all take that float.
        if (!"".equals(paString) && paString != null && paString != "") {
            paFloat = Float.valueOf(paString);
        }

        paPercentView.setPercent(paFloat);
        paText.setText(AirQualityUtils.getHchoLevel(paFloat));
        colorHelper.setHchoBackground(paFloat, paText);

        // Happens once per fragment instance; if pmRadio was not checked, the check fires the
        // group listener, showing the PM labels and posting message 6.
        if (firstLoad) {
            firstLoad = false;
            pmRadio.setChecked(true);
        }

        // Storing the new MAC before posting means later updates from the same device post
        // nothing.
        if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
            AppPreferences.setMyDeviceName(getActivity(),deviceMac);
            Message msg = handler.obtainMessage();
            // A null object makes removeMessages drop every pending what 6 on this handler, so
            // only the message sent next stays queued.
            msg.getTarget().removeMessages(6,null);
            msg.what = 6;
            msg.sendToTarget();
        }
    }

    /**
     * Applies only the device-list rule of onDataChanged, with no "pm25" or "aqi" branch, so a
     * stored "pm25" or "aqi" is found in the list text only if that text holds the word; otherwise
     * it gives AQIPM25 and the choice is reset to "pm25". The loop stops at the first exact MAC,
     * whose own stored PM25 is shown.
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
                        pmString = dataStore.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                        break;
                    }
                }
            }
        } catch (Exception e){

        }

        // Null, empty or "null"-containing text is shown as "0".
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

        // onCreateView has already run, so the views exist. colorHelper must exist before
        // onDataChanged uses it.
        colorHelper = new ColorHelper();
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());

        // Both key listeners get scrollStopListener as it stands now, null if no setter call came
        // first.
        pmRadio.setOnKeyListener(new RemoteKeyListener("rb_pm_b5j",scrollStopListener));
        paRadio.setOnKeyListener(new RemoteKeyListener("rb_pa_b5j",scrollStopListener));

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
     * For rb_pm it shows the four PM labels and posts 6; for rb_tvoc, the PA button on this page,
     * it hides them and posts 11. Any other id leaves the obtained message unsent.
     */
    class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The obtained message has this handler as target, so getTarget() below returns it.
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
                    // GONE removes the labels from the layout, so they take no space.
                    outdoorLabelText.setVisibility(View.GONE);
                    backgroundLabelText.setVisibility(View.GONE);
                    pmLabelText.setVisibility(View.GONE);
                    indoorLabelText.setVisibility(View.GONE);
                    message.getTarget().removeMessages(11,null);
                    message.what = 11;
                    message.sendToTarget();
                    break;
            }
        }
    }
}
