/*
 * Shows one air-quality device's readings and asks a Handler for the matching chart.
 * BaseFragment's callbacks drive it: onDataChanged fills the gauges, level texts, MAC and outdoor
 * PM2.5, onOutdoorDataChanged refreshes only the outdoor value, and the time and weather callbacks
 * are passed on to MainActivity's mainFragment. Every chart request is a message code posted to
 * the shared handler, either by ModeCheckListener when a tab is checked or by the MAC check in
 * onDataChanged. Calls must come in lifecycle order: onCreateView finds the views, then
 * onActivityCreated sets the handler, the text styler and the listeners, and only after that may
 * data arrive. AppPreferences holds the state kept across calls: the last hour, the last device
 * MAC and the outdoor source.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
import com.elvovia.newvair.mycode.view.ShowPercentView_shidu;
import com.elvovia.newvair.mycode.view.ShowPercentView_tvoc;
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
 * Detail page for one device: indoor readings, outdoor PM2.5, and a tab group whose selection asks
 * the handler for a chart by message code.
 */
public class DeviceDetailB7jFragment extends BaseFragment {

    public LineGraphicView lineGraph;
    /**
     * Public, unlike the other tabs; checking it is how this class asks for the PM chart (message
     * 6), both on the first data and on each new hour.
     */
    public RadioButton rbPm;
    private RadioGroup modeGroup;
    private ShowPercentView_pm25 pm25View;
    private ShowPercentView_wendu wenduView;
    private ShowPercentView_shidu shiduView;
    private ShowPercentView_tvoc tvocView;
    private ShowPercentView_b7b paView;
    private RadioButton rbTvoc;
    private RadioButton rbShidu;
    private RadioButton rbWendu;
    private RadioButton rbPa;
    private TextView tvOutdoorPm;
    private TextView tvPm25;
    private TextView tvWendu;
    private TextView tvShidu;
    private TextView tvTvoc;
    private TextView tvPa;
    private TextView tvBgLabel;
    private TextView tvPmLabel;
    private TextView tvIndoorLabel;
    private TextView tvOutdoorLabel;
    private TextView tvMac;
    private View rootView;
    /**
     * Set on every onDataChanged that has data, and compared there with the MAC saved in
     * AppPreferences to spot a device switch.
     */
    String deviceMac;
    /**
     * The latest reading block; onDataChanged reads all five indoor values from it.
     */
    OnlineData onlineData;
    ColorHelper textStyler;
    /**
     * True until the first data is handled, so data selects the PM tab only once per instance;
     * later selections come from the user or the hour check.
     */
    private boolean initialSelection = true;
    /**
     * Hour of the last time update, compared with the hour saved in AppPreferences to detect the
     * start of a new hour.
     */
    private int currentHour;
    /**
     * Target of every chart request; while it is null, a tab change or a MAC change throws
     * NullPointerException at obtainMessage.
     */
    private Handler handler;
    /**
     * Handed to each RemoteKeyListener built in onActivityCreated.
     */
    private ScrollStopListener keyListener;
    private CommandDispatcher deviceManager;
    /**
     * Supplies the device lists, and the stored data for a MAC when a device is chosen as the
     * outdoor source.
     */
    private DeviceDataStore deviceDataManager;

    public DeviceDetailB7jFragment() {
    }

    /**
     * The handler is set here. With the no-arg constructor, which Android uses when it recreates
     * the page, onActivityCreated takes it from HandlerHolder.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetailB7jFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Looks up every widget in rootView, so it must run after the inflate in onCreateView; all
     * later methods use these fields without null checks.
     */
    private void initViews() {
        pm25View = (ShowPercentView_pm25) rootView.findViewById(R.id.myshowPercentview);
        wenduView = (ShowPercentView_wendu) rootView.findViewById(R.id.myshowPercentview_wendu);
        shiduView = (ShowPercentView_shidu) rootView.findViewById(R.id.myshowPercentview_shidu);
        tvocView = (ShowPercentView_tvoc) rootView.findViewById(R.id.myshowPercentview_tvoc);
        paView = (ShowPercentView_b7b) rootView.findViewById(R.id.myshowPercentview_pa);
        // These four labels are the ones ModeCheckListener shows for the PM tab and hides for
        // every other tab.
        tvPmLabel = (TextView) rootView.findViewById(R.id.tv_);
        tvIndoorLabel = (TextView) rootView.findViewById(R.id.tv_shinei);
        tvBgLabel = (TextView) rootView.findViewById(R.id.tv_bg);
        tvOutdoorLabel = (TextView) rootView.findViewById(R.id.tv_shiwai);
        tvWendu = (TextView) rootView.findViewById(R.id.tv_wendu);
        tvShidu = (TextView) rootView.findViewById(R.id.tv_shidu);
        tvTvoc = (TextView) rootView.findViewById(R.id.tvoc_tv);
        tvPa = (TextView) rootView.findViewById(R.id.pa_tv);
        tvMac = (TextView) rootView.findViewById(R.id.mac_tv);
        tvOutdoorPm = (TextView) rootView.findViewById(R.id.out_tv);
        tvPm25 = (TextView) rootView.findViewById(R.id.pm25_tv);
        lineGraph = (LineGraphicView) rootView.findViewById(R.id.line_graphic);
        // The group's change listener is attached only in onActivityCreated, so checks made before
        // then send no chart request.
        modeGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);
        rbPm = (RadioButton) rootView.findViewById(R.id.rb_pm);
        rbWendu = (RadioButton) rootView.findViewById(R.id.rb_wendu);
        rbTvoc = (RadioButton) rootView.findViewById(R.id.rb_tvoc);
        rbPa = (RadioButton) rootView.findViewById(R.id.rb_pa);
        rbShidu = (RadioButton) rootView.findViewById(R.id.rb_shidu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        Logger.log("app: ========RightFragmentB3L3======================onCreateView========");
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_devicedetail_b7j_new, container,
                false);
        // Both are process-wide singletons, fetched again each time the view is created.
        deviceManager = CommandDispatcher.getInstance();
        deviceDataManager = DeviceDataStore.getInstance();
        initViews();
        return rootView;
    }

    @Override
    public void onIndexChanged(int index) {
        // After the base handling, the call is forwarded to the main fragment. getActivity() must
        // return a MainActivity here, or the cast throws ClassCastException; the same holds for the
        // other forwarding overrides.
        super.onIndexChanged(index);
        ((MainActivity) getActivity()).mainFragment.setWifiIcon(index);
    }

    public void setKeyListener(ScrollStopListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void onTimeChanged(DateAndTime dateTime) {
        super.onTimeChanged(dateTime);
        ((MainActivity) getActivity()).mainFragment.onTimeUpdated(dateTime);
        // getHour() must be a numeric string; anything else throws NumberFormatException out of
        // this method.
        currentHour = Integer.valueOf(dateTime.getHour());
        // Re-select the PM tab when the hour changes so the chart reloads
        if(currentHour != AppPreferences.getMyTime(getActivity()) && !isHidden()){
            // Checking an already checked button raises no change event, so it is unchecked first.
            // ModeCheckListener drops any pending message 6 before queuing, so the repeated events
            // leave one request.
            rbPm.setChecked(false);
            rbPm.setChecked(true);
            // Saving the hour makes later ticks in the same hour skip the re-selection: with 9
            // saved, a tick at 10 reselects and saves 10, and the next tick at 10 does nothing.
            // While hidden nothing is saved, so the reload happens on the first tick after the
            // page shows again.
            AppPreferences.setMyTime(getActivity(),currentHour);
        }
    }

    @Override
    public void onWeatherChanged(Weather weather) {
        super.onWeatherChanged(weather);
        ((MainActivity) getActivity()).mainFragment.showWeather(weather);
    }

    @Override
    public void onDataChanged(WholeData baseResponse) {
        super.onDataChanged(baseResponse);
        // Nothing is updated without data or while detached, since getActivity() supplies the
        // Context for every AppPreferences call below.
        if (baseResponse != null && getActivity() != null) {
            // getData() is read here, outside the try, so the response must carry a data block or
            // this throws.
            deviceMac = baseResponse.getData().getDeviceMac();
            tvMac.setText("设备MAC:" + deviceMac);
            onlineData = baseResponse.getData();
            // The outdoor value depends on the stored key: "pm25", "aqi", or otherwise a device
            // MAC whose own PM2.5 is shown.
            String aqi = null;
            // Any exception in the source lookup, such as a null list or no stored data for the
            // chosen MAC, is swallowed; aqi keeps what it held, which is null unless a branch
            // already assigned it, and so shows as 0.
            try {
                if("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))){
                    aqi = baseResponse.getData().getAQIPM25();
                }else if("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))){
                    aqi = baseResponse.getData().getAQIData();
                }else{
                    // The stored outdoor source is a device MAC
                    List<Device> ds = null;
                    // MAC login reads the manually entered device list, otherwise the normal one;
                    // onOutdoorDataChanged makes the same choice.
                    if(AppPreferences.isLoginByMac(getActivity())){
                        ds = deviceDataManager.getManualDeviceList();
                    }else{
                        ds = deviceDataManager.getDeviceList();
                    }
                    // This is a coarse check against the list's string form; the exact MAC match
                    // is done in the loop. If the key is absent, the choice is reset to "pm25" so
                    // later updates take the first branch.
                    if(!ds.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))){
                        aqi = baseResponse.getData().getAQIPM25();
                        // These three preferences are reset together, so the outdoor source goes
                        // back to the default PM2.5 with no device name or list position selected.
                        AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                        AppPreferences.setSelectorOutdoorName(getActivity(), null);
                        AppPreferences.setExpandablePosition(getActivity(), -1);
                    }else {
                        for(int i=0;i<ds.size();i++) {
                            if(AppPreferences.getAqiOrPm25(getActivity()).equals(ds.get(i).getDeviceMac())){
                                // There is no break, but every match repeats the same lookup,
                                // since it depends only on the stored key.
                                aqi = deviceDataManager.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Null, empty, or any text containing "null" is shown as 0.
            if (aqi == null || aqi.contains("null") || "null".equals(aqi) || "".equals(aqi)) {
                // For example "null" and "12null" both become "0", while "15" is shown as it is.
                aqi = "0";
            }
            tvOutdoorPm.setText("室外PM2.5: " + aqi);

            String pm = onlineData.getPM25();
            int pmInt = 0;
            // Null, empty or "null"-containing PM2.5 gives 0, as the outdoor value does. "35" gives
            // 35, and "35.5" its whole part, 35.
            if ("".equals(pm) || pm == null || pm == "" || pm.contains("null")) {
                pmInt = 0;
            } else {
                    // This parse is outside the try, so a throw here ends the method: the four
                    // float readings, the tab selection and the MAC check below all keep their
                    // previous state.
                    pmInt = Float.valueOf(pm).intValue();
            }
            // Each reading updates three things in this order: the gauge, the level text from
            // AirQualityUtils, then the text background from textStyler, all from the same value.
            pm25View.setPercent(pmInt);
            tvPm25.setText(AirQualityUtils.getAqiLevel(pmInt));
            // textStyler is only created in onActivityCreated, so data handled before that call
            // throws NullPointerException.
            textStyler.setPm25Background(pmInt, tvPm25);

            // The four float readings share one rule: null or empty gives 0, otherwise
            // Float.valueOf applies. For example, "23.5" gives 23.5f, and non-numeric text throws.
            String wendu = onlineData.getTemperature();
            float wd = 0;
            if ("".equals(wendu) || wendu == null || wendu == "") {
                wd = 0;
            } else {
                    wd = Float.valueOf(wendu);
            }
            wenduView.setPercent(wd);
            tvWendu.setText(AirQualityUtils.getTemperatureLevel(wd));
            textStyler.setTemperatureBackground(wd, tvWendu);


            String shidu = onlineData.getHumidity();
            float sd = 0;
            if ("".equals(shidu) || shidu == null || shidu == "") {
                sd = 0;
            } else {
                    sd = Float.valueOf(shidu);
            }
            shiduView.setPercent(sd);
            tvShidu.setText(AirQualityUtils.getDrynessLevel(sd));
            textStyler.setHumidityBackground(sd, tvShidu);


            String tvoc = onlineData.getTVOC();
            float tvocValue = 0;
            if ("".equals(tvoc) || tvoc == null || tvoc == "") {
                tvocValue = 0;
            } else {
                    tvocValue = Float.valueOf(tvoc);
            }
            tvocView.setPercent(tvocValue);
            tvTvoc.setText(AirQualityUtils.getTvocLevel(tvocValue));
            textStyler.setTvocBackground(tvocValue, tvTvoc);

            String pa = onlineData.getPA();
            float paValue = 0;
            if ("".equals(pa) || pa == null || pa == "") {
                paValue = 0;
            } else {
                    paValue = Float.valueOf(pa);
            }
            paView.setPercent(paValue);
            // The PA value is rated and coloured with the HCHO helpers of AirQualityUtils and
            // textStyler.
            tvPa.setText(AirQualityUtils.getHchoLevel(paValue));
            textStyler.setHchoBackground(paValue, tvPa);

            // The first data to arrive selects the PM tab, which makes ModeCheckListener queue
            // message 6.
            if (initialSelection) {
                // Cleared first, so this one-time selection cannot run again when later data
                // arrives.
                initialSelection = false;
                // If the PM tab is already checked, this raises no change event and no request is
                // queued.
                rbPm.setChecked(true);
            }

            // When the MAC differs from the stored one, it is saved and the chart is requested
            // again. Pending message 6 entries are removed first, so only one stays queued.
            if(!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))){
                AppPreferences.setMyDeviceName(getActivity(),deviceMac);
                Message msg = handler.obtainMessage();
                // With a null object, removeMessages drops every pending message 6, whatever
                // object it carries.
                msg.getTarget().removeMessages(6,null);
                msg.what = 6;
                msg.sendToTarget();
            }
        }
    }


    @Override
    public void onOutdoorDataChanged(WholeData baseResponse) {
        // The same source rules apply as in onDataChanged, but only the MAC case is checked and
        // the loop stops at the first match. Any key not found in the list's string form, "pm25"
        // and "aqi" included, reads outdoor PM2.5 and resets the choice.
        String aqi = null;
        super.onOutdoorDataChanged(baseResponse);
        // Same guard as onDataChanged: without data or an Activity nothing changes.
        if (baseResponse != null && getActivity() != null) {
            try {
                List<Device> ds = null;
                if(AppPreferences.isLoginByMac(getActivity())){
                    ds = deviceDataManager.getManualDeviceList();
                }else{
                    ds = deviceDataManager.getDeviceList();
                }
                // A null list makes toString throw, which the catch turns into a displayed 0
                // without resetting the choice.
                if(ds.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))){
                    for(int i=0;i<ds.size();i++) {
                        if(AppPreferences.getAqiOrPm25(getActivity()).equals(ds.get(i).getDeviceMac())){
                            // Stops at the first matching device and reads that device's stored
                            // PM2.5, not the outdoor block of this response.
                            aqi = deviceDataManager.getWholeData(AppPreferences.getAqiOrPm25(getActivity())).getData().getPM25();
                            break;
                        }
                    }
                }else{
                    // getData() is reached inside the try here, so a response without a data block
                    // shows 0 and the reset below is skipped.
                    aqi = baseResponse.getData().getAQIPM25();
                    AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                    AppPreferences.setSelectorOutdoorName(getActivity(), null);
                    AppPreferences.setExpandablePosition(getActivity(), -1);
                }
            } catch (Exception e) {
            }
            if (aqi == null || aqi.contains("null") || "null".equals(aqi) || "".equals(aqi)) {
                aqi = "0";
            }
            tvOutdoorPm.setText("室外PM2.5: " + aqi);
        }
    }

    /**
     * Runs after onCreateView, so the views exist when the listeners are attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
        // onActivityCreated runs before this one, has put its handler in HandlerHolder.
        if (handler == null) {
            handler = HandlerHolder.getInstance().getHandler();
        }

        System.out.println("========RightFragmentB3L3======================onActivityCreated========");
        // Created here, before any data can arrive; onDataChanged uses it on every update.
        textStyler = new ColorHelper();
        // keyListener is captured when these listeners are built, so setKeyListener must be called
        // before onActivityCreated; a later call does not reach them.
        modeGroup.setOnCheckedChangeListener(new ModeCheckListener());

        // Each button gets its own RemoteKeyListener with a fixed tag string, and all of them
        // share the same keyListener.
        rbPm.setOnKeyListener(new RemoteKeyListener("rb_pm_B3L3", keyListener));
        rbWendu.setOnKeyListener(new RemoteKeyListener("rb_wendu_B3L3", keyListener));
        rbTvoc.setOnKeyListener(new RemoteKeyListener("rb_tvoc_B3L3", keyListener));
        rbPa.setOnKeyListener(new RemoteKeyListener("rb_pa_B7A", keyListener));
        rbShidu.setOnKeyListener(new RemoteKeyListener("rb_shidu_B3L3", keyListener));

    }

    /**
     * Maps tabs to handler message codes: rb_pm 6, rb_wendu 7, rb_shidu 8, rb_tvoc 9, rb_pa 11.
     * Only rb_pm shows the four labels.
     */
    class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // obtainMessage sets this handler as the target. Each case removes pending messages
            // with its code before sending, so fast switching leaves at most one request per code;
            // other codes stay queued.
            Message msg = handler.obtainMessage();
            // An id outside these five matches no case, so the obtained message is never sent.
            switch (checkedId) {
                case R.id.rb_pm:
                    tvOutdoorLabel.setVisibility(View.VISIBLE);
                    tvBgLabel.setVisibility(View.VISIBLE);
                    tvPmLabel.setVisibility(View.VISIBLE);
                    tvIndoorLabel.setVisibility(View.VISIBLE);
                    msg.getTarget().removeMessages(6, null);
                    msg.what = 6;
                    msg.sendToTarget();
                    break;
                case R.id.rb_wendu:
                    tvOutdoorLabel.setVisibility(View.GONE);
                    tvBgLabel.setVisibility(View.GONE);
                    tvPmLabel.setVisibility(View.GONE);
                    tvIndoorLabel.setVisibility(View.GONE);
                    msg.getTarget().removeMessages(7, null);
                    msg.what = 7;
                    msg.sendToTarget();
                    break;
                case R.id.rb_shidu:
                    tvOutdoorLabel.setVisibility(View.GONE);
                    tvBgLabel.setVisibility(View.GONE);
                    tvPmLabel.setVisibility(View.GONE);
                    tvIndoorLabel.setVisibility(View.GONE);
                    msg.getTarget().removeMessages(8, null);
                    msg.what = 8;
                    msg.sendToTarget();
                    break;
                case R.id.rb_tvoc:
                    tvOutdoorLabel.setVisibility(View.GONE);
                    tvBgLabel.setVisibility(View.GONE);
                    tvPmLabel.setVisibility(View.GONE);
                    tvIndoorLabel.setVisibility(View.GONE);
                    msg.getTarget().removeMessages(9, null);
                    msg.what = 9;
                    msg.sendToTarget();
                    break;
                case R.id.rb_pa:
                    tvOutdoorLabel.setVisibility(View.GONE);
                    tvBgLabel.setVisibility(View.GONE);
                    tvPmLabel.setVisibility(View.GONE);
                    tvIndoorLabel.setVisibility(View.GONE);
                    msg.getTarget().removeMessages(11, null);
                    msg.what = 11;
                    msg.sendToTarget();
                    break;
            }
        }
    }

    /**
     * Only logs; resuming reloads no chart, which instead follows tab changes, the first data, a
     * new hour or a new MAC.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("============RightFragmentB3L3========resume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
