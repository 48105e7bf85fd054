/*
 * Runs the main screen, where a three-tab radio group either swaps a device list fragment and a
 * menu fragment inside one container or starts a refresh, while header views show the date, time,
 * Wi-Fi state, an ad line and a scrolling weather line. onCreateView inflates the layout and
 * fetches the dispatcher and data-store singletons. onActivityCreated must then run: it looks up
 * the views, installs the tab listener, adds both child fragments through setupFragments and
 * checks the device tab. The public setters write weather, date and time, device lists, ad text
 * and the Wi-Fi icon into those views. The menu fragment reports back through callbacks that move
 * focus, set the ad text and show or hide parts of the device fragment.
 */
package com.elvovia.newvair.mycode.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.callback.EdgeListener;
import com.elvovia.newvair.mycode.widget.MarqueeView;
import com.elvovia.newvair.mycode.fragment.DeviceListFragment;
import com.elvovia.newvair.mycode.fragment.MenuFragment;
import com.elvovia.newvair.mycode.util.AdCache;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.view.AutoScrollTextView;
import com.elvovia.newvair.mycode.view.TitleTextView;
import com.elvovia.newvair.sdk.activity.BaseActivity;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.Weather;

import java.util.List;

public class MainFragment extends Fragment {

    /**
     * Null until setupFragments runs, and several public methods here dereference it.
     */
    public DeviceListFragment deviceFragment;
    /**
     * Holds the ad text read from AdCache in onActivityCreated; showAdText only does anything
     * while this is null.
     */
    CharSequence adText;
    private View rootView;
    private RadioGroup tabGroup;
    private FrameLayout deviceContainer;
    private TextView adTextView;
    private RadioButton deviceTab;
    private RadioButton menuTab;
    private RadioButton flushTab;
    private MenuFragment menuFragment;
    private TextView dateView;
    private ImageView wifiIcon;
    private TextView weekView;
    private TextView timeView;
    private RelativeLayout bottomLayout;
    private AutoScrollTextView noticeView;
    /**
     * Lets showAdText write the ad line at most once; it is cleared on the first write.
     */
    private boolean firstUpdate = true;
    private DeviceDataStore dataStore;
    private CommandDispatcher dispatcher;

    /**
     * getFragmentManager returns the manager this fragment itself belongs to, not its child
     * manager, so the device and menu fragments are added as siblings of this fragment.
     */
    private FragmentManager fragmentManager() {
        return getFragmentManager();
    }

    /**
     * Shows the loading progress, then a background thread closes it on the UI thread after
     * 6 * 1000 = 6000 ms if it is still up, so a refresh that never answers cannot leave it open.
     * If the fragment has left its activity by then, nothing is done. getActivity() must return a
     * BaseActivity or the cast throws.
     */
    private void showLoadingTimeout() {
        ((BaseActivity) getActivity()).notifyHelper(R.string.loading_data);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An interrupt is only logged, and the dialog is then closed early instead of
                    // after the full 6 s.
                    Thread.sleep(6 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Read again after the sleep, because the fragment may have been detached during
                // the 6 s.
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // The sleep runs on a plain background thread, so the helper is closed on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isHelperActive()) {
                            activity.stopHelper();
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * setFocusable comes first because requestFocus does nothing on a view that cannot take focus.
     */
    private void focusMenuTab() {
        menuTab.setFocusable(true);
        menuTab.requestFocus();
    }

    private void setAdText(CharSequence adText) {
        adTextView.setText(adText);
    }

    /**
     * Both fragments share the vp_alldevice container, with the device list shown and the menu
     * hidden, which matches the device tab that onActivityCreated checks next. This method needs
     * the tab views to be looked up already, because it sets their key listeners at the end.
     */
    public void setupFragments() {
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        deviceFragment = new DeviceListFragment();
        menuFragment = new MenuFragment();
        transaction.add(R.id.vp_alldevice, menuFragment);
        transaction.add(R.id.vp_alldevice, deviceFragment);
        transaction.show(deviceFragment).hide(menuFragment);
        transaction.commit();
        // close returns focus to the menu tab, and saveName puts the saved name into the ad line.
        menuFragment.setCallback(new MenuFragment.MenuCallback() {

            @Override
            public void close() {
                focusMenuTab();
            }

            @Override
            public void saveName(CharSequence name) {

                setAdText(name);
            }
        });
        // Maps the menu's top edge to the device fragment's left layout and its bottom edge to the
        // device fragment's bottom bar.
        menuFragment.setSettingsListener(new EdgeListener() {
            @Override
            public void onTopChanged(boolean shown) {
                if (shown) {
                    deviceFragment.showLeftLayout();
                } else {
                    deviceFragment.hideLeftLayout();
                }
            }

            @Override
            public void onBottomChanged(boolean shown) {
                if (shown) {
                    deviceFragment.showBottomBar();
                } else {
                    deviceFragment.hideBottomBar();
                    // Hiding the bottom bar also calls MarqueeView.stopScroll, as the menu tab
                    // does.
                    MarqueeView.stopScroll();
                }
            }
        });
        // These strings must match the ones FocusKeyListener compares; any other key makes its
        // onKey return false for every key.
        deviceTab.setOnKeyListener(new FocusKeyListener("main_device"));
        menuTab.setOnKeyListener(new FocusKeyListener("main_menu"));
        flushTab.setOnKeyListener(new FocusKeyListener("main_flush"));

    }

    public void focusDeviceTab() {
        deviceTab.setFocusable(true);
        deviceTab.requestFocus();
    }

    /**
     * These three methods reach through deviceFragment.leftFragment, so they need setupFragments
     * to have run.
     */
    public void stopCarousel() {
        deviceFragment.leftFragment.cancelTimeout();
    }

    public void startCarousel() {
        deviceFragment.leftFragment.startTimeout();
    }

    public void updateLeftPanel() {
        deviceFragment.leftFragment.reselectCurrent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are only looked up later in onActivityCreated, which reads rootView, so this must
        // run first.
        rootView = inflater.inflate(R.layout.activity_alldevice, container, false);
        // Both singletons are fetched each time the view is created; dispatcher is used by the
        // refresh tab.
        dispatcher = CommandDispatcher.getInstance();
        dataStore = DeviceDataStore.getInstance();

        return rootView;
    }

    /**
     * 自定义按键事件
     */
    private class FocusKeyListener implements View.OnKeyListener {

        String key;

        public FocusKeyListener(String key) {
            this.key = key;
        }

        /**
         * Acts only while the device tab is checked and only on ACTION_DOWN. D-pad down from any
         * of the three tabs moves focus into the device list. Left on the device tab and right on
         * the flush tab are consumed, so focus cannot leave those tabs in that direction. Every
         * other case returns false, so the default focus handling runs.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ("main_menu".equals(key)) {
                //如果在主界面下
                if (deviceTab.isChecked()) {
                    //如果当前是向下键
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        deviceFragment.requestListFocus();
                        return true;
                    }
                }
            } else if ("main_device".equals(key)) {
                if (deviceTab.isChecked()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        deviceFragment.requestListFocus();
                        return true;
                    }
                }
            } else if ("main_flush".equals(key)) {
                if (deviceTab.isChecked()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        deviceFragment.requestListFocus();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * wifiIcon is set only in onActivityCreated, so this needs that method to have run.
     */
    public void setWifiIcon(int resid) {
        wifiIcon.setBackgroundResource(resid);
    }

    /**
     * tab选择
     */
    class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * One transaction is begun for every change and committed at the end, even for the flush
         * tab, which adds no show or hide of its own.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            FragmentTransaction transaction = fragmentManager().beginTransaction();
            switch (checkedId) {
                case R.id.main_device:
                    bottomLayout.setVisibility(View.VISIBLE);
                    // If the text ad or the video ad preference equals "开", the video-play flag is
                    // stored as true, so the isVideoPlay check below sets MainActivity running.
                    // This needs getActivity() to be a MainActivity.
                    if ("开".equals(AppPreferences.getText(getActivity())) || "开".equals(AppPreferences.getVidAd(getActivity()))) {
                        if (!AppPreferences.isVideoPlay(getActivity())) {
                            AppPreferences.setVideoPlay(getActivity(), true);
                        }
                    }

                    if ("开".equals(AppPreferences.getNews(getActivity()))) {
                        MarqueeView.showScroll(getActivity());
                    }
                    if (AppPreferences.isVideoPlay(getActivity())) {
                        ((MainActivity) getActivity()).setRunning(true);
                    }
                    transaction.show(deviceFragment).hide(menuFragment);
                    break;
                case R.id.main_menu:
                    // Leaving the device tab hides the bottom layout and stops the marquee that
                    // the device tab may have shown.
                    bottomLayout.setVisibility(View.GONE);
                    MarqueeView.stopScroll();
                    // Running is cleared only when stateController exists and an ad is running.
                    // getActivity() must return a MainActivity here.
                    if (((MainActivity) getActivity()).stateController != null && AppPreferences.isVideoPlay(getActivity())) {
                        ((MainActivity) getActivity()).setRunning(false);
                    }
                    transaction.show(menuFragment).hide(deviceFragment);
                    break;
                case R.id.main_flush:
                    // Shows the loading dialog with its 6 s timeout, then requests the device list
                    // by MAC login or by the normal path.
                    showLoadingTimeout();
                    if (AppPreferences.isLoginByMac(getActivity())) {
                        deviceFragment.deviceManager.sendManualDeviceList();
                    } else {
                        deviceFragment.deviceManager.sendDeviceList();
                    }
                    // Checking flush leaves it as the checked tab, so the tab of the visible
                    // fragment is checked again. That re-enters this listener, which restores that
                    // tab's state in a nested transaction. If neither fragment is visible, the
                    // flush tab stays checked.
                    if (deviceFragment.isVisible()) {
                        tabGroup.check(R.id.main_device);
                    } else if (menuFragment.isVisible()) {
                        tabGroup.check(R.id.main_menu);
                    }
                    dispatcher.sendMimes();
                    dispatcher.sendNotice();
                    String cityId = AppPreferences.getOutAddressCityId(getActivity());
                    String distId = AppPreferences.getOutAddressDistId(getActivity());
                    // Re-sends the stored city id and district id, so the weather is refreshed
                    // along with the devices.
                    TcpClient.getInstance().sendOutDoorWeather(cityId, distId);
                    break;
            }
            transaction.commit();
        }
    }

    //广告赋值
    public void showAdText(String adText) {
        if (this.adText == null) {
            if (("").equals(adText) && adText != null) {
                if (firstUpdate) {
                    setAdText(this.adText);
                    firstUpdate = false;
                }
            } else {
                if (firstUpdate) {
                    adTextView.setText(adText);
                    firstUpdate = false;
                }
            }
        }
    }

    //资源加载
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listener must be installed before setupFragments, and setupFragments must run before
        // setChecked. Checking the device tab fires TabCheckListener, which uses bottomLayout and
        // both fragments.
        super.onActivityCreated(savedInstanceState);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_main);
        deviceContainer = (FrameLayout) rootView.findViewById(R.id.vp_alldevice);
        adTextView = (TextView) rootView.findViewById(R.id.textview_guanggao);
        deviceTab = (RadioButton) rootView.findViewById(R.id.main_device);
        menuTab = (RadioButton) rootView.findViewById((R.id.main_menu));
        flushTab = (RadioButton) rootView.findViewById(R.id.main_flush);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.relative);
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());
        setupFragments();
        deviceTab.setChecked(true);
        deviceTab.requestFocus();
        // With no cached text the ad line keeps its layout text, and showAdText may fill it later.
        adText = AdCache.readCache();
        if (adText != null)
            setAdText(adText);


        dateView = (TitleTextView) rootView.findViewById(R.id.header_date);
        weekView = (TitleTextView) rootView.findViewById(R.id.header_week);
        timeView = (TitleTextView) rootView.findViewById(R.id.header_time);
        wifiIcon = (ImageView) rootView.findViewById(R.id.wifi_tips);
        noticeView = (AutoScrollTextView) rootView.findViewById(R.id.TextViewNotice);

        adTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TcpClient.getInstance().sendOutDoorWeather("1", "-1");
                TcpClient.getInstance().sendOutDoorWeather("1", "1");
            }
        });
    }

    public void onTimeUpdated(DateAndTime time) {
    }

    /**
     * Builds the location from the province, city and district, dropping repeated names. For
     * example, province "A", city "A" and district "B" give "A  B", and city "C" with district "C"
     * under province "A" gives "A  C". A null weather gives a fixed message with nothing appended.
     */
    public void showWeather(Weather weather) {

        String location;
        if (weather == null) {
            location = "暂无天气信息";
        } else if (weather.getProvinceName().equals(weather.getCityName())) {
            location = weather.getCityName() + "  " + weather.getDisName();
            if (weather.getCityName().equals(weather.getDisName()))
                location = weather.getCityName();
        } else {
            location = weather.getProvinceName() + "  " + weather.getCityName() + "  " + weather.getDisName();
            if (weather.getCityName().equals(weather.getDisName()))
                location = weather.getProvinceName() + "  " + weather.getCityName();
        }
        // Appends the conditions, temperature, wind direction and wind power, each separated by
        // two spaces.
        String str = weather == null ? location : location + "  " + weather.getInfo() + "  " + weather.getTemperature() + "  " + weather.getWindDirect() + "  " + weather.getWindPower();


        // The marquee is reset only when the text changes, so an identical weather update leaves
        // the scroll running where it is. prepare needs the fragment to be attached, because it
        // reads the activity's WindowManager.
        if (!noticeView.getText().toString().contains(str)) {
            noticeView.setText(str);
            noticeView.setTextColor(Color.WHITE);
            noticeView.prepare(getActivity().getWindowManager());
            noticeView.startScroll();
        }
    }

    /**
     * The views are null until onActivityCreated runs, so earlier calls are ignored.
     */
    public void setDateWeekTime(String date, String week, String time) {
        if (dateView != null) {
            dateView.setText(date);
        }
        if (weekView != null) {
            weekView.setText(week);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * deviceList must not be null. An empty list commits an extra transaction on deviceFragment
     * before updateDeviceList.
     */
    public void updateDeviceList(List<Device> deviceList) {
        if (deviceList.size() == 0) {
            // Nothing here shows the fragment again when a later list is not empty; only
            // TabCheckListener shows it.
            fragmentManager().beginTransaction().hide(deviceFragment).commit();
        }
        deviceFragment.updateDeviceList(deviceList);
    }
}
