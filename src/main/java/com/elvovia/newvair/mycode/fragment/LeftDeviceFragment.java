/*
 * Shows a type-filtered, optionally sorted device list in a left panel and keeps one device
 * selected. Selecting a row pushes that device's data to a listener, sends a weather request,
 * stores its MAC as the last clicked device and draws its QR code. updateDeviceList filters and
 * orders the incoming devices by a stored order setting, rebuilds the adapter and restores the
 * last clicked device. A handler message, re-armed for 30 seconds after each selection when a
 * stored setting matches, steps selectedPosition through devices and wraps at the end.
 * onCreateView must run before the list methods, and onActivityCreated supplies the store and
 * dispatcher that selection uses.
 */
package com.elvovia.newvair.mycode.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.adapter.DeviceListAdapter;
import com.elvovia.newvair.mycode.adapter.DeviceListAdapter.ViewHolder;
import com.elvovia.newvair.mycode.callback.ScrollStopListener;
import com.elvovia.newvair.mycode.fragment.DeviceListFragment.WholeDataListener;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.mycode.util.TextConverter;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.display.QrCodeUtil;
import com.elvovia.newvair.sdk.display.ScreenMetrics;
import com.elvovia.newvair.sdk.module.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LeftDeviceFragment extends Fragment {
    private CommandDispatcher dispatcher;
    private DeviceDataStore deviceStore;
    /**
     * Posts adapter refreshes; created with no looper argument, so it runs on the looper of the
     * thread that builds the fragment.
     */
    private Handler uiHandler = new Handler();
    // Cycles to the next device in the list each time message 1 fires
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing everything first leaves no second pending tick; with 0 or 1 devices
                    // nothing re-arms it, so the cycle stops there.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    int count = devices.size();
                    if (count == 1 || count == 0)
                        break;
                    Logger.log("examplecorp: count" + (count));
                    if (count > 0) {
                        // Wraps around: with 3 devices and selectedPosition 2 it becomes -1, then
                        // 0, the first device.
                        if (selectedPosition == count - 1)
                            selectedPosition = -1;
                        selectedPosition++;
                        String mac = devices.get(selectedPosition).getDeviceMac();
                        Logger.log("examplecorp: -------------" + mac);
                        // selectItem scrolls and marks the row; showDevice pushes data and QR and,
                        // when the setting matches, sends the next message 1.
                        selectItem(selectedPosition);
                        showDevice(mac);
                    }
                    break;
            }
        }

    };
    private View rootView;
    private ListView deviceListView;
    /**
     * Shared by the timer, the row click and updateDeviceList; the timer reads it as an index into
     * devices.
     */
    private int selectedPosition;
    private DeviceListAdapter deviceAdapter;
    private ImageView qrImageView;
    private ScreenMetrics layoutSizes;
    private WholeDataListener wholeDataListener;
    private LinearLayout leftLayout;
    private ScrollStopListener backListener;
    private TextView leftTextView;
    /**
     * The list the timer cycles through; set only by updateDeviceList, so message 1 relies on that
     * having run.
     */
    List<Device> devices;

    /**
     * Buckets each name by its first character, sorts buckets and concatenates them: digit or
     * lowercase start, then uppercase, then converted names, then symbol starts in input order.
     * Example ["b1","A2","a3","#x"] gives ["a3","b1","A2","#x"]. Each name must be non-null and
     * non-empty, since its first character is read.
     */
    public static List sortNames(List names) {

        TextConverter textConverter = new TextConverter();
        List nonZHStrings = new ArrayList();
        List ZHStrings = new ArrayList();
        List upperEnStrings = new ArrayList();
        List symbolStrings = new ArrayList();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            boolean isNonZH = name.matches("^[0-9a-z].*");
            if (isNonZH) {
                nonZHStrings.add(name);
                continue;
            }
            boolean isEN = name.matches("^[A-Z].*");
            if (isEN) {
                upperEnStrings.add(name);
                continue;
            }
            // Used as a plain set of characters, not as a pattern: contains tests whether the
            // first character appears anywhere in this string.
            String regEx = "^[`~!@#$%^&*--+=|//{}':;',\\[\\].＜＞《》<>/?~！@#￥%……&*——+|{}()（）【】‘；：”“’。，、？\\\\].*";
            boolean isSymbol = regEx.contains(name.subSequence(0, 1));
            if (isSymbol) {
                symbolStrings.add(name);
                continue;
            }
            ZHStrings.add(name);
        }
        sortList(nonZHStrings);
        sortList(upperEnStrings);
        // Replaced by converted strings so sorting happens on the converted text; the original
        // name is recovered below.
        ZHStrings = textConverter.convertAll(ZHStrings);
        sortList(ZHStrings);
        for (int i = 0; i < upperEnStrings.size(); i++) {
            nonZHStrings.add(upperEnStrings.get(i));
        }

        for (int i = 0; i < ZHStrings.size(); i++) {
            String temp = (String) ZHStrings.get(i);
            // The converted strings are the code, "-" and the original name. They are sorted on
            // the converted text. The code keeps every "-" of the name, so the name is the second
            // half of the "-"-separated parts.
            String[] parts = temp.split("-", -1);
            String name = TextUtils.join("-", Arrays.asList(parts).subList(parts.length / 2, parts.length));
            nonZHStrings.add(name);
        }
        // Symbol names are appended without sorting, in the order they arrived.
        for (int i = 0; i < symbolStrings.size(); i++) {
            nonZHStrings.add(symbolStrings.get(i));
        }
        return nonZHStrings;
    }

    /**
     * Sorts the given list in place by natural String order and returns that same list.
     */
    public static List sortList(List list) {

        Collections.sort(list);
        return list;
    }

    public void showLeftLayout() {
        leftLayout.setVisibility(View.VISIBLE);
    }

    public void hideLeftLayout() {
        leftLayout.setVisibility(View.GONE);
    }

    /**
     * Needs rootView and layoutSizes, so it runs after inflation and initViews; the image parent
     * must be a LinearLayout for the cast below.
     */
    public void setupQrView() {
        qrImageView = (ImageView) rootView.findViewById(R.id.imageview_ervmark_device);
        int size = (int) layoutSizes.getLargeSize();
        int margin = (int) layoutSizes.getMediumSize();
        // Square of the large size with medium padding on every side; selectView and showDevice
        // draw the QR bitmap at the same large size.
        qrImageView.setPadding(margin, margin, margin, margin);
        LayoutParams qrParams = (LinearLayout.LayoutParams) qrImageView.getLayoutParams();
        qrParams.width = size;
        qrParams.height = size;
        qrImageView.setLayoutParams(qrParams);
    }

    public void setupListeners() {
        deviceListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancels a pending cycle step so the click is not overtaken; selectView re-arms
                // it when the setting matches.
                timeoutHandler.removeMessages(1, null);
                // Clears the old highlight before the new view becomes both selected and current
                // in the adapter.
                if (deviceAdapter.selectedView != null) {
                    deviceAdapter.selectedView.setBackgroundColor(getActivity().getResources().getColor(R.color.none));
                    deviceAdapter.currentView.setBackgroundColor(getActivity().getResources().getColor(R.color.none));
                }
                deviceAdapter.selectedView = view;
                deviceAdapter.currentView = view;
                deviceAdapter.setSelectedPosition(position);
                selectView(view);
                ViewHolder holder = (ViewHolder) view.getTag();
                String deviceMac = holder.macView.getText().toString();
                // selectView has already stored this MAC; this repeats it for the clicked row.
                AppPreferences.setLastClickedDevice(getActivity(), deviceMac);
                if (selectedPosition != position)
                    selectedPosition = position;
            }
        });
        deviceListView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Focused rows other than the adapter's selected one get the click selector; the
                // selected row keeps its selected background.
                if (position != deviceAdapter.selectedPosition) {
                    view.setBackgroundResource(R.drawable.left_selector_click);
                }
                if (position == deviceAdapter.selectedPosition) {
                    view.setBackgroundResource(R.drawable.shape_bg_device_selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        deviceListView.setOnKeyListener(new OnKeyListener() {

            // Swallows left/down on the last item; back notifies the back listener
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // True when the list child at index getCount()-1 exists and is focusable or
                // selected.
                boolean isDown = deviceListView.getChildAt(deviceListView.getCount() - 1) != null && (deviceListView.getChildAt(deviceListView.getCount() - 1).isFocusable()
                        || deviceListView.getChildAt(deviceListView.getCount() - 1).isSelected());
                // Left or down presses in that state are consumed so focus does not leave the
                // list.
                if (isDown && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Back is consumed only while the list has a selected view; otherwise false lets
                // the key go on to normal handling.
                if (deviceListView.getSelectedView() != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backListener.onScrollStopped();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Re-applies selection to the adapter's remembered view, pushing its data and QR again; does
     * nothing before the adapter exists.
     */
    public void reselectCurrent() {
        if (deviceAdapter != null && deviceAdapter.selectedView != null) {
            selectView(deviceAdapter.selectedView);
        }
    }

    public void startTimeout() {
        // Message 1 after 30 000 ms starts the device cycle in timeoutHandler.
        timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
    }

    public void cancelTimeout() {
        // Removes every pending message, which stops the cycle until startTimeout or a selection
        // re-arms it.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public void requestListFocus() {
        deviceListView.requestFocus();
        // Blocks row children from taking focus so the list itself keeps it and moves its
        // selection with the keys.
        deviceListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params come from the layout file alone.
        rootView = inflater.inflate(R.layout.fragment_left, null);
        layoutSizes = new ScreenMetrics(getActivity());
        initViews();
        setupQrView();
        return rootView;
    }

    private void initViews() {
        deviceListView = (ListView) rootView.findViewById(R.id.lv_devicelist);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.leftfragment_ll);
        leftTextView = (TextView) rootView.findViewById(R.id.left_textview);
    }


    /**
     * Asks the dispatcher to check the stored last clicked MAC when one exists, then scrolls to
     * the row and rebinds rows with the new selected position.
     */
    public void selectItem(int position) {
        if (AppPreferences.getLastClickedDevice(getContext()) != null) {
            dispatcher.checkDeviceExist(AppPreferences.getLastClickedDevice(getContext()));
        }
        // smoothScrollToPosition needs API level 8; older devices jump with setSelection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            deviceListView.smoothScrollToPosition(position);
        } else {
            deviceListView.setSelection(position);
        }
        deviceAdapter.setSelectedPosition(position);
        deviceAdapter.notifyDataSetChanged();

    }

    /**
     * Highlights the row and pushes its data, weather request and QR code for the device MAC in
     * the row's holder. When the setting is on, it re-arms the 30-second cycle.
     */
    protected void selectView(View view) {
        view.setBackgroundResource(R.drawable.shape_bg_device_selected);
        ViewHolder holder = (ViewHolder) view.getTag();
        String deviceMac = holder.macView.getText().toString();
        // Looks up the device by the MAC text shown in the row, so that text must match a key in
        // the store.
        wholeDataListener.onDeviceSelected(deviceStore.getWholeData(deviceMac));

        dispatcher.sendWeather(deviceMac);
        AppPreferences.setLastClickedDevice(getActivity(), deviceMac);
        String qrText = deviceStore.getWholeData(deviceMac).getQR();
        Log.e("TADFVCG", "===11=" + qrText);
        int size = (int) layoutSizes.getLargeSize();
        qrImageView.setImageBitmap(QrCodeUtil.createQrCode(getActivity(), size, qrText));
        if ("开".equals(AppPreferences.getStext(getActivity()))) {
            // Removing before sending keeps at most one message 1 pending.
            timeoutHandler.removeMessages(1, null);
            timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        }

    }

    public void setWholeDataListener(WholeDataListener listener) {
        wholeDataListener = listener;
    }

    public void setBackListener(ScrollStopListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Same as selectView minus the row highlight and the weather request; used by the timer and
     * when restoring selection after an update.
     */
    protected void showDevice(String deviceMac) {
        wholeDataListener.onDeviceSelected(deviceStore.getWholeData(deviceMac));
        AppPreferences.setLastClickedDevice(getActivity(), deviceMac);
        String qrText = deviceStore.getWholeData(deviceMac).getQR();
        Log.e("TADFVCG", "===11=" + qrText);
        int size = (int) layoutSizes.getLargeSize();
        qrImageView.setImageBitmap(QrCodeUtil.createQrCode(getActivity(), size, qrText));
        if ("开".equals(AppPreferences.getStext(getActivity()))) {
            timeoutHandler.removeMessages(1, null);
            timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        }

    }


    protected void updateDeviceList(List<Device> data) {
        // Returns on null; an empty list still goes on and yields an empty adapter.
        if (data == null || "".equals(data))
            return;
        // Walks backwards so removing an element does not shift the ones still to be visited; this
        // changes the caller's list.
        for (int i = data.size() - 1; i >= 0; i--) {
            // A device is kept when its type string occurs anywhere in this code string.
            if (!"C5B5SB5WB5CB5TB5JB3_L2B3R_L2B3_L3B3R_L3X4B7WB7HB7CB7JB7AB3_L1B3_L4X3SB7BC51CX3S_SX3S_C".contains(data.get(i).getDeviceType())) {
                data.remove(data.get(i));
            }
        }
        List listValue = null;
        String value = AppPreferences.getOrder(getActivity());
        // Both checks compare with the same literal; equals covers strings that are not the same
        // object.
        if (value == "首字母先后" || "首字母先后".equals(value)) {/*字母顺序*/
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                strings.add(data.get(i).getDeviceName());
            }
            listValue = sortNames(strings);
            List<Device> sortedDevices = new ArrayList<>();
            // Maps each sorted name back to devices by name; two devices both named "A" give "A"
            // twice, so [d1,d2,d1,d2] is built here.
            for (Object listValue1 : listValue) {
                String str = listValue1.toString();
                for (int i = 0; i < data.size(); i++) {
                    if (str.equals(data.get(i).getDeviceName()))
                        sortedDevices.add(data.get(i));
                }
            }
            List<Device> uniqueDevices = new ArrayList<>();
            Iterator<Device> iterator = sortedDevices.iterator();
            // Drops repeats by equals, so the example above becomes [d1,d2] in sorted order.
            while (iterator.hasNext()) {
                Device c = iterator.next();
                if (uniqueDevices.contains(c)) {
                    iterator.remove();
                } else {
                    uniqueDevices.add(c);
                }
            }
            // Forcing null makes refreshAdapter build a new adapter for the new list instead of
            // only notifying the old one.
            deviceAdapter = null;
            devices = sortedDevices;
            refreshAdapter(sortedDevices);
            if (deviceAdapter != null) {
                if (deviceAdapter.selectedView == null) {
                    String selectedName = AppPreferences.getLastClickedDevice(getActivity());
                    // The stored last-clicked value is compared with each device MAC. If nothing
                    // matches by the last index, the first device's QR is shown without selecting
                    // its row, and the carousel goes on from it. An empty list shows nothing.
                    for (int i = 0; i < data.size(); i++) {
                        Device device = (Device) deviceAdapter.getItem(i);
                        if (device.getDeviceMac().equals(selectedName)) {/*按顺序查找和设备管理中上一次选中的设备相同的设备名称*/
                            selectedPosition = i;
                            selectItem(i);
                            showDevice(device.getDeviceMac());/*显示二维码信息*/
                            break;
                        }
                        if (data.size() - 1 == i) {/*如果没有和设备管理中上一次选中的一样，则默认选中列表中的第一个*/
                            selectedPosition = 0;
                            showDevice(sortedDevices.get(0).getDeviceMac());

                        }
                    }
                } else {
                    // Restores the row from the position kept in the selected view's holder.
                    ViewHolder holder = (ViewHolder) deviceAdapter.selectedView.getTag();
                    selectedPosition = holder.position;
                    selectItem(selectedPosition);
                }
            }
        } else if (value == "与微信端一致" || "与微信端一致".equals(value)) /*与微信一致*/ {
            deviceAdapter = null;
            devices = data;
            refreshAdapter(data);
            if (deviceAdapter != null) {
                if (deviceAdapter.selectedView == null) {
                    String selectedName = AppPreferences.getLastClickedDevice(getActivity());
                    for (int i = 0; i < data.size(); i++) {
                        Device device = (Device) deviceAdapter.getItem(i);
                        if (device.getDeviceMac().equals(selectedName)) {
                            selectedPosition = i;
                            selectItem(i);
                            showDevice(data.get(i).getDeviceMac());/*显示二维码信息*/
                            break;
                        }
                        if (data.size() - 1 == i) {
                            selectedPosition = 0;
                            showDevice(data.get(0).getDeviceMac());
                        }
                    }
                } else {
                    ViewHolder holder = (ViewHolder) deviceAdapter.selectedView.getTag();
                    selectedPosition = holder.position;
                    selectItem(selectedPosition);
                }
            }
        }
        // Re-attaching replaces the earlier listeners; it runs even when the order value matches
        // neither branch.
        setupListeners();
    }

    public void refreshAdapter(final List<Device> data) {
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceListAdapter(getActivity(), data);
            deviceListView.setAdapter(deviceAdapter);
        } else {
            // Reads the adapter set on the list view, shadowing the field; the refresh and the
            // empty check are posted to uiHandler.
            final DeviceListAdapter deviceAdapter = (DeviceListAdapter) deviceListView.getAdapter();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.notifyDataSetChanged();
                    // This branch needs an existing adapter, so calls from updateDeviceList, which
                    // nulls it first, never reach onEmpty.
                    if (data.size() <= 0) /* 如果没有设备，显示设备为空的提示*/
                        wholeDataListener.onEmpty();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dispatcher and deviceStore are set only here, so selection before this point has no
        // store to read.
        deviceStore = DeviceDataStore.getInstance();
        dispatcher = CommandDispatcher.getInstance();
        // Panel visibility at start follows a stored share setting; showLeftLayout and
        // hideLeftLayout change it later.
        if ("开".equals(AppPreferences.getShare(getActivity())))
            leftLayout.setVisibility(View.VISIBLE);
        else
            leftLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending cycle message so it cannot run after the fragment is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
    }
}
