/*
 * Runs a settings menu: a grid of items, each of which opens one dialog that reads and writes
 * settings through AppPreferences and passes changes on to the host activity's main fragment, the
 * edge listener or the TCP client. Every dialog is kept in the one dialog field, and a new one is
 * built only while none is showing. onCreateView must run before onActivityCreated, which wires
 * the grid and the close button and fetches the CommandDispatcher and DeviceDataStore singletons
 * that the device and update dialogs read. A background thread loads a three-level region tree
 * from a local database into static lists. A Handler created with the fragment drives the
 * update-check countdown and the APK download. The inner listener classes flip two-state settings
 * by click or by the left and right keys.
 */
package com.elvovia.newvair.mycode.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.adapter.CheckableDeviceAdapter;
import com.elvovia.newvair.mycode.adapter.OutdoorExpandableAdapter;
import com.elvovia.newvair.mycode.callback.EdgeListener;
import com.elvovia.newvair.mycode.callback.ScrollChangeListener;
import com.elvovia.newvair.mycode.input.MenuAdapter;
import com.elvovia.newvair.mycode.region.bean.RegionInfo;
import com.elvovia.newvair.mycode.region.db.RegionDao;
import com.elvovia.newvair.mycode.region.db.RegionDbHelper;
import com.elvovia.newvair.mycode.util.AdCache;
import com.elvovia.newvair.mycode.util.ApkUpdater;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.mycode.util.ObjectSerializer;
import com.elvovia.newvair.mycode.util.VersionUtils;
import com.elvovia.newvair.mycode.view.ObservableScrollView;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.module.Device;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener of the close button and as the scroll listener of the scroll view
 * in the video ad dialog.
 */
public class MenuFragment extends Fragment implements OnClickListener, ScrollChangeListener {
    TextView updateTitle;
    DeviceDataStore dataStore;

    ImageView adImage;
    ImageView adArrowUp;
    /**
     * Holds at most one view, the grid item that is currently scaled up. scaleUp clears the list
     * before adding to it, deselectPrevious reads index 0, and losing grid focus empties it.
     */
    ArrayList<View> selectedViews = new ArrayList<View>();
    /**
     * Must be set through setCallback before the menu is used, because close and saveName are
     * called on it with no null check.
     */
    private MenuCallback callback;
    /**
     * Receives onTopChanged when the share setting flips and onBottomChanged when the news setting
     * flips. It must be set before those dialogs are used.
     */
    private EdgeListener settingsListener;
    private CommandDispatcher dispatcher;
    private View rootView;
    private GridView menuGrid;
    private Button closeButton;
    /**
     * The row of the outdoor device picked most recently. Its image goes back to the unselected
     * drawable when another row is picked or the group header is clicked. Because it is a fragment
     * field, it carries over from one opening of the dialog to the next.
     */
    private View lastSelectedItem;
    /**
     * Shared by every dialog this class shows. Each show method builds a new dialog only when this
     * is null or not showing, so at most one of them is open through this field. onDestroy and the
     * countdown both dismiss whatever dialog it holds at that moment.
     */
    private Dialog dialog;
    private int unusedIndex = 0;
    /**
     * Seconds left in the update check. showUpdateDialog resets it to 10, and each message 3 shows
     * it and then decrements it.
     */
    private int countdown = 10;
    ObservableScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs every time the view is created, so loadRegionData is called again each time.
        // Because the region lists are static, the thread only reloads while provinces is still
        // null.
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        menuGrid = (GridView) rootView.findViewById(R.id.grid);
        closeButton = (Button) rootView.findViewById(R.id.close);
        loadRegionData();
        return rootView;
    }

    /**
     * Builds the video ad dialog. It holds two toggle rows, the picture row and the video row, and
     * six radio buttons that choose a countdown length. A scroll view hides or shows the ad image
     * and the up arrow.
     */
    private void showVidAdDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_vidad, null);
            LinearLayout linearLayout_vidad = (LinearLayout) inflate.findViewById(R.id.linearlayout_vidad);
            TextView textview_vidad = (TextView) inflate.findViewById(R.id.textview_vidad);

            LinearLayout picad_ll = (LinearLayout) inflate.findViewById(R.id.picad_ll);
            TextView picad_tv = (TextView) inflate.findViewById(R.id.picad_tv);
            // The picture row shows the stored text setting. Both click and left/right key flip it
            // through the shared listeners under the key "picad_ll".
            picad_tv.setText(AppPreferences.getText(getActivity()));
            picad_ll.setOnKeyListener(new SwitchKeyListener(picad_tv, "picad_ll"));
            picad_ll.setOnClickListener(new SwitchClickListener(picad_tv, "picad_ll"));

            RadioGroup rg_ad = (RadioGroup) inflate.findViewById(R.id.rg_vidad);
            RadioButton rb_vidad1 = (RadioButton) inflate.findViewById(R.id.rb_vidad1);
            RadioButton rb_vidad2 = (RadioButton) inflate.findViewById(R.id.rb_vidad2);
            RadioButton rb_vidad3 = (RadioButton) inflate.findViewById(R.id.rb_vidad3);
            RadioButton rb_vidad4 = (RadioButton) inflate.findViewById(R.id.rb_vidad4);
            RadioButton rb_vidad5 = (RadioButton) inflate.findViewById(R.id.rb_vidad5);
            RadioButton rb_vidad6 = (RadioButton) inflate.findViewById(R.id.rb_vidad6);
            adImage = (ImageView) inflate.findViewById(R.id.img);
            adArrowUp = (ImageView) inflate.findViewById(R.id.imageup);
            scrollView = (ObservableScrollView) inflate.findViewById(R.id.sv);
            scrollView.setScrollViewListener(this);
            // The button stored last time is restored before the listener below is attached, so
            // the restore does not write the preferences again. A stored value outside 1 to 6
            // leaves every button unchecked.
            if (AppPreferences.getCheckButton(getActivity()) == 1) {
                rb_vidad1.setChecked(true);
            } else if (AppPreferences.getCheckButton(getActivity()) == 2) {
                rb_vidad2.setChecked(true);
            } else if (AppPreferences.getCheckButton(getActivity()) == 3) {
                rb_vidad3.setChecked(true);
            } else if (AppPreferences.getCheckButton(getActivity()) == 4) {
                rb_vidad4.setChecked(true);
            } else if (AppPreferences.getCheckButton(getActivity()) == 5) {
                rb_vidad5.setChecked(true);
            } else if (AppPreferences.getCheckButton(getActivity()) == 6) {
                rb_vidad6.setChecked(true);
            }
            // Each button stores a countdown length together with its index 1 to 6, which is what
            // the restore above reads back. The lengths grow from 30 * 1000 = 30000 for the first
            // button to 30 * 60 * 1000 = 1800000 for the sixth. A checked id not listed stores
            // nothing.
            rg_ad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_vidad1:
                            AppPreferences.setCountdown(getActivity(), 30 * 1000);
                            AppPreferences.setCheckButton(getActivity(), 1);
                            break;
                        case R.id.rb_vidad2:
                            AppPreferences.setCountdown(getActivity(), 60 * 1000);
                            AppPreferences.setCheckButton(getActivity(), 2);
                            break;
                        case R.id.rb_vidad3:
                            AppPreferences.setCountdown(getActivity(), 120 * 1000);
                            AppPreferences.setCheckButton(getActivity(), 3);
                            break;
                        case R.id.rb_vidad4:
                            AppPreferences.setCountdown(getActivity(), 300 * 1000);
                            AppPreferences.setCheckButton(getActivity(), 4);
                            break;
                        case R.id.rb_vidad5:
                            AppPreferences.setCountdown(getActivity(), 10 * 60 * 1000);
                            AppPreferences.setCheckButton(getActivity(), 5);
                            break;
                        case R.id.rb_vidad6:
                            AppPreferences.setCountdown(getActivity(), 30 * 60 * 1000);
                            AppPreferences.setCheckButton(getActivity(), 6);
                            break;

                    }
                }
            });
            // These four focus listeners drive the same ad image and up arrow that onScrollChanged
            // toggles by scroll offset. Moving focus with the keys and scrolling therefore both
            // change them. Each listener acts only on gaining focus.
            picad_ll.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        adImage.setVisibility(View.VISIBLE);
                    }
                }
            });
            linearLayout_vidad.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        adArrowUp.setVisibility(View.INVISIBLE);
                    }
                }
            });
            rb_vidad4.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        adArrowUp.setVisibility(View.VISIBLE);
                    }
                }
            });
            rb_vidad6.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        adImage.setVisibility(View.INVISIBLE);
                    }
                }
            });
            dialog.setContentView(inflate);
            String isOpen = AppPreferences.getVidAd(getActivity());
            textview_vidad.setText(isOpen);
            // The dialog window is sized from the default display. On a 1920 by 1080 display the
            // width becomes (int)(1920 * 0.6) = 1152 and the height (int)(1080 * 0.56) = 604,
            // because the cast drops the fraction of 604.8. Every dialog in this class uses the
            // same factors.
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            // The video row is wired after show(). Its text was set above from the stored video ad
            // value, and the key listener flips it on left/right.
            linearLayout_vidad.setOnClickListener(new SwitchClickListener(textview_vidad, "textview_vidad"));
            linearLayout_vidad.setOnKeyListener(new SwitchKeyListener(textview_vidad, "textview_vidad"));
        }
    }

    /**
     * Builds the name editor. It is prefilled from AdCache, and only a name of two or more
     * characters is accepted.
     */
    private void showEditNameDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_edit_name, null);
            final TextView toast = (TextView) inflate.findViewById(R.id.toast);
            dialog.setContentView(inflate);
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);

            final EditText editText = (EditText) inflate.findViewById(R.id.EditDialogE1);
            // The cached name is prefilled, with the cursor placed at its end, only when it exists
            // and is at most 15 characters long. Save applies no upper limit, so a longer name is
            // cached but not shown the next time.
            if (AdCache.readCache() != null && AdCache.readCache().length() <= 15) {
                editText.setText(AdCache.readCache());
            }
            if (AdCache.readCache() != null && AdCache.readCache().length() <= 15) {

                editText.setSelection(AdCache.readCache().length());
            }
            Button saveButton = (Button) inflate.findViewById(R.id.EditDialogT2);
            Button cancelButton = (Button) inflate.findViewById(R.id.EditDialogT3);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CharSequence text = editText.getText();
                    // Text of length 0 or 1 is rejected by showing the hint view, and the dialog
                    // stays open. For example "A" is refused and "AB" is saved.
                    if ("".equals(text.toString()) || text.toString() == null || text.toString().length() <= 1) {
                        toast.setVisibility(View.VISIBLE);
                    } else {
                        // The callback gets the name first, then the cache is written, then the
                        // dialog closes. The cache is what the next opening prefills from.
                        callback.saveName(text);
                        AdCache.writeCache(text);
                        dialog.dismiss();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Only the two buttons close this dialog. A touch outside it is ignored.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Builds the share dialog: one row whose text shows the stored share setting. Click or
     * left/right flips it and tells settingsListener through onTopChanged.
     */
    private void showShareDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_device_share, null);
            LinearLayout linearLayout_share = (LinearLayout) inflate.findViewById(R.id.linearlayout_share);
            TextView textview_share = (TextView) inflate.findViewById(R.id.textview_share);
            dialog.setContentView(inflate);
            String isOpen = AppPreferences.getShare(getActivity());

            textview_share.setText(isOpen);
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            linearLayout_share.setOnClickListener(new SwitchClickListener(textview_share, "textview_share"));
            // Swaps the row background between the focused and unfocused shapes as focus moves.
            linearLayout_share.setOnFocusChangeListener(new FocusBackgroundListener(linearLayout_share));
            linearLayout_share.setOnKeyListener(new SwitchKeyListener(textview_share, "textview_share"));
        }
    }

    /**
     * Builds the news dialog in the same way as the share dialog. Flipping it calls
     * onBottomChanged on settingsListener instead.
     */
    private void showNewsDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_news, null);
            LinearLayout linearLayout_news = (LinearLayout) inflate.findViewById(R.id.linearlayout_news);
            TextView textview_news = (TextView) inflate.findViewById(R.id.textview_news);
            dialog.setContentView(inflate);
            String isOpen = AppPreferences.getNews(getActivity());
            textview_news.setText(isOpen);
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            linearLayout_news.setOnClickListener(new SwitchClickListener(textview_news, "textview_news"));
            linearLayout_news.setOnFocusChangeListener(new FocusBackgroundListener(linearLayout_news));
            linearLayout_news.setOnKeyListener(new SwitchKeyListener(textview_news, "textview_news"));
        }
    }

    /**
     * Builds the outdoor selector. It offers an expandable list with one group of devices, keyed
     * by MAC and named by device name, and a radio group choosing aqi, pm25 or neither. The choice
     * is stored in AppPreferences and the main fragment's left panel is refreshed.
     */
    private void showOutdoorSelectDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_outdoor_select, null);
            final ExpandableListView mExpandableListView = (ExpandableListView) inflate.findViewById(R.id.device_select);
            final RadioGroup mRadioGroup = (RadioGroup) inflate.findViewById(R.id.rdo_group1);
            final RadioButton rdo_nulll = (RadioButton) mRadioGroup.findViewById(R.id.radio_nulll);
            final RadioButton rdo_aqi = (RadioButton) mRadioGroup.findViewById(R.id.radio_aqi);
            final RadioButton rdo_pm25 = (RadioButton) mRadioGroup.findViewById(R.id.radio_pm25);
            dialog.setContentView(inflate);
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            final OutdoorExpandableAdapter adapter = new OutdoorExpandableAdapter(getActivity());


            Map<String, String> childItems = new LinkedHashMap<String, String>();
            List<Device> mDeviceList;
            // Devices come from the manual list when login was by MAC, and otherwise from the
            // regular device list. The carousel dialog makes the same choice.
            if (AppPreferences.isLoginByMac(getActivity())) {
                mDeviceList = dataStore.getManualDeviceList();
            } else {
                mDeviceList = dataStore.getDeviceList();
            }
            try {
                // The dialog is already showing here. A null or empty device list therefore leaves
                // it open with no adapter and no listeners attached.
                if (mDeviceList == null || "null".equals(mDeviceList)) {
                    return;
                }
                if (mDeviceList.size() <= 0) {
                    return;
                }
            } catch (NullPointerException e) {
            }

            // The LinkedHashMap keeps device order. Devices that share a MAC collapse to one entry
            // carrying the last name seen.
            for (int i = 0; i < mDeviceList.size(); i++) {
                childItems.put(mDeviceList.get(i).getDeviceMac(), mDeviceList.get(i).getDeviceName());
            }
            adapter.setChildItems(childItems);

            mExpandableListView.setAdapter(adapter);
            // Any group click toggles group 0, the only group handed to the adapter. Returning
            // true stops the list's own expand handling from running as well. The previous row's
            // marker is cleared at the same time.
            mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (mExpandableListView.isGroupExpanded(0)) {
                        // 展开后再点击需要收缩
                        mExpandableListView.collapseGroup(0);
                    } else {
                        // 展开ExpandableListView的组
                        mExpandableListView.expandGroup(0);
                    }
                    if (lastSelectedItem != null) {
                        ImageView image = (ImageView) lastSelectedItem.findViewById(R.id.childitem_img);
                        image.setBackgroundResource(R.drawable.radiobutton_selector_false);
                    }
                    return true;
                }
            });
            // Picking a device collapses the list, moves the selected marker from the previous row
            // to this one, and stores the child's text as the selected outdoor name. That text is
            // also shown as the title.
            mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                            long id) {
                    // Checking the neither button runs the radio listener's default branch, which
                    // stores nothing. A stored aqi or pm25 value therefore stays as it was, and
                    // the next opening will check it again.
                    rdo_nulll.setChecked(true);
                    mExpandableListView.collapseGroup(0);
                    ImageView image = (ImageView) v.findViewById(R.id.childitem_img);
                    if (lastSelectedItem != null) {
                        ImageView lastImage = (ImageView) lastSelectedItem.findViewById(R.id.childitem_img);
                        lastImage.setBackgroundResource(R.drawable.radiobutton_selector_false);
                    }
                    image.setBackgroundResource(R.drawable.radiobutton_selector_true);
                    lastSelectedItem = v;
                    adapter.setTitle(adapter.getChild(groupPosition, childPosition).toString());
                    AppPreferences.setSelectorOutdoorName(getActivity(), adapter.getChild(groupPosition, childPosition).toString());
                    return true;
                }
            });
            // Choosing aqi or pm25 resets the title, stores the type, clears the stored device
            // name, sets the expandable position to -1 and refreshes the left panel. A device and
            // a data type are in this way never stored together by this listener.
            mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {
                        case R.id.radio_aqi:
                            adapter.setTitle("请选择室外设备");
                            AppPreferences.setAqiOrPm25(getActivity(), "aqi");
                            AppPreferences.setSelectorOutdoorName(getActivity(), null);
                            AppPreferences.setExpandablePosition(getActivity(), -1);
                            ((MainActivity) getActivity()).mainFragment.updateLeftPanel();
                            break;
                        case R.id.radio_pm25:
                            adapter.setTitle("请选择室外设备");
                            AppPreferences.setAqiOrPm25(getActivity(), "pm25");
                            AppPreferences.setSelectorOutdoorName(getActivity(), null);
                            AppPreferences.setExpandablePosition(getActivity(), -1);
                            ((MainActivity) getActivity()).mainFragment.updateLeftPanel();
                            break;
                        default://radio_null
                            break;
                    }

                }
            });

            // The radio listener is already attached, so restoring aqi or pm25 here runs it. The
            // stored device is cleared again and updateLeftPanel is called on every opening. With
            // neither type stored, the stored device, if any, becomes the title.
            if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                rdo_aqi.setChecked(true);
            } else if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
                rdo_pm25.setChecked(true);
            } else {
                if (AppPreferences.getSelectorOutdoorName(getActivity()) != null) {
                    adapter.setTitle(AppPreferences.getSelectorOutdoorName(getActivity()));
                }
            }
        }
    }

    /**
     * Posts message 3 after 1000 ms. Each tick of case 3 calls this once, so one chain of ticks
     * runs until it reaches zero or the messages are removed.
     */
    private void scheduleCountdown() {//检测更新
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Loads the province, city and district tree into the static lists on a new thread. It only
     * does so when the REGIONS table exists in regions.db under RegionDbHelper.dataDbDir.
     */
    private void loadRegionData() {//加载区域数据
        // This handle is used only to check for the table and is closed on both paths. The loading
        // itself goes through RegionDao.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                RegionDbHelper.dataDbDir + "/regions.db", null);
        if (!RegionDao.tableExists(database, "REGIONS")) {
            database.close();
            return;
        }
        database.close();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // cities and districts are created with the class and never set to null in
                    // this file, so in practice this guard turns on provinces alone. A load that
                    // has finished skips here even on a later view.
                    if (provinces == null || cities == null || districts == null) {
                        // The three lists stay parallel. cities.get(i) holds the type 2 rows whose
                        // parent is provinces.get(i), and districts.get(i).get(j) holds the type 3
                        // rows under cities.get(i).get(j). For example, with two provinces, cities
                        // ends up with two lists.
                        provinces = (ArrayList<RegionInfo>) (RegionDao.findByType(1));
                        for (RegionInfo province : provinces) {
                            // getList() must hold a decimal integer. It is passed as the parent id
                            // of the next level down.
                            cities.add((ArrayList<RegionInfo>) RegionDao.findByTypeAndParent(2, Integer.valueOf(province.getList())));
                        }
                        for (ArrayList<RegionInfo> list : cities) {
                            ArrayList<ArrayList<RegionInfo>> temp = new ArrayList<ArrayList<RegionInfo>>();
                            for (RegionInfo city : list) {
                                temp.add((ArrayList<RegionInfo>) RegionDao.findByTypeAndParent(3, Integer.valueOf(city.getList())));
                            }
                            districts.add(temp);
                        }
                        handler.sendEmptyMessage(291);
                    }
                } catch (SQLiteDiskIOException s) {// 磁盘读写异常
                    // Disk I/O errors wait two seconds before retrying; other SQLite errors retry
                    // at once. Either way the partial lists are emptied and provinces set back to
                    // null, so the retry passes the guard and starts from nothing. provinces is
                    // still null when the first query fails. Each retry runs on a new thread
                    // started from this one.
                    SystemClock.sleep(2000);
                    if (provinces != null) {
                        provinces.clear();
                    }
                    cities.clear();
                    districts.clear();
                    provinces = null;
                    loadRegionData();
                } catch (SQLiteException s) {
                    if (provinces != null) {
                        provinces.clear();
                    }
                    cities.clear();
                    districts.clear();
                    provinces = null;
                    loadRegionData();
                }
            }
        }).start();
    }


    /**
     * Builds the carousel dialog. Two toggle rows handle carousel on or off and ordering, and a
     * checkable device list with a footer button chooses which devices the main fragment shows. It
     * reads dataStore, so onActivityCreated must have run before this public method is called.
     */
    public void showCarouselDialog() {
        if (dialog == null || !dialog.isShowing()) {
            List<Device> mDeviceList;
            if (AppPreferences.isLoginByMac(getActivity())) {
                mDeviceList = dataStore.getManualDeviceList();
            } else {
                mDeviceList = dataStore.getDeviceList();
            }
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_device_carousel, null);
            LinearLayout carousel_openorclose = (LinearLayout) inflate.findViewById(R.id.carousel_openorclose);
            LinearLayout carousel_order = (LinearLayout) inflate.findViewById(R.id.carousel_order);
            TextView open_close = (TextView) inflate.findViewById(R.id.open_close);
            TextView order = (TextView) inflate.findViewById(R.id.order);
            dialog.setContentView(inflate);
            open_close.setText(AppPreferences.getStext(getActivity()));
            order.setText(AppPreferences.getOrder(getActivity()));
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            // The footer is inflated before the empty-list check. A null or empty device list
            // returns with the dialog showing but without the device list wired.
            View footview = LayoutInflater.from(getActivity()).inflate(R.layout.menu_device_foot, null);
            try {
                if (mDeviceList == null || "null".equals(mDeviceList)) {
                    return;
                }
                if (mDeviceList.size() <= 0) {
                    return;
                }
            } catch (NullPointerException e) {
            }
            // The MACs of every device, in list order. They are the default selection when nothing
            // has been stored.
            final List<String> all = new LinkedList<String>();
            for (int i = 0; i < mDeviceList.size(); i++) {
                all.add(mDeviceList.get(i).getDeviceMac());
            }
            final ListView deviceListView = (ListView) inflate.findViewById(R.id.devices_to_select_view);
            deviceListView.setItemsCanFocus(true);
            deviceListView.setSelection(0);
            // The stored selection is the deserialized preference value. When that gives null,
            // every device starts out checked.
            List<String> storedList = (List<String>) ObjectSerializer
                    .deserialize(AppPreferences.getCheckedList(getActivity()));
            Logger.log("demo: checkedList2======" + storedList);
            if (storedList == null) {
                storedList = new ArrayList<String>(all);
            }
            final List<String> checkedList = storedList;

            final CheckableDeviceAdapter adapter = new CheckableDeviceAdapter(mDeviceList, checkedList, getActivity());
            deviceListView.addFooterView(footview);
            deviceListView.setAdapter(adapter);
            footview.findViewById(R.id.select_button).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Saves the checked MACs twice: serialized for this dialog to read
                            // back, and as a plain toString for other readers. It then sets the
                            // empty-or-not flag and pushes the matching devices to the main
                            // fragment.
                            List<String> checkedMacs = adapter.getCheckedMacs();
                            AppPreferences.setCheckedList(getActivity(), ObjectSerializer
                                    .serialize((Serializable) checkedMacs));
                            AppPreferences.setCheckedListMy(getActivity(), checkedMacs.toString());
                            Logger.log("demo: checkedListx==" + checkedMacs.size());
                            // The flag is false only when no MAC is checked, and true otherwise.
                            if (checkedMacs.size() == 0) {
                                AppPreferences.setCheckListNull(getActivity(), false);
                            } else {
                                AppPreferences.setCheckListNull(getActivity(), true);
                            }
                            // 选中的是全部的那一个
                            List<Device> allDevices;

                            if (AppPreferences.isLoginByMac(getActivity())) {
                                allDevices = dataStore.getManualDeviceList();
                            } else {
                                allDevices = dataStore.getDeviceList();
                            }
                            // The device list is read again here, and checked MACs are matched
                            // against it. A stored MAC with no device in the current list adds
                            // nothing.
                            List<Device> mCheckedDeviceList = new ArrayList<Device>();
                            for (int i = 0; i < allDevices.size(); i++) {
                                if (checkedMacs.contains(allDevices.get(i).getDeviceMac())) {
                                    mCheckedDeviceList.add(allDevices.get(i));
                                }
                            }
                            // When every current device is checked, both stored lists are cleared
                            // and the full list is shown. For example, with 3 devices and 3
                            // checked the preferences are cleared, while with 2 checked the 2
                            // devices are shown and the selection is kept.
                            if (allDevices.size() == mCheckedDeviceList
                                    .size()) {
                                AppPreferences.setCheckedListMy(getActivity(), null);
                                ((MainActivity) getActivity()).mainFragment.updateDeviceList(allDevices);
                                AppPreferences.setCheckedList(getActivity(), null);
                            } else {
                                ((MainActivity) getActivity()).mainFragment.updateDeviceList(mCheckedDeviceList);
                            }
                            dialog.dismiss();
                        }
                    });
            carousel_openorclose.setOnClickListener(new SwitchClickListener(open_close, "carousel_openorclose"));
            carousel_order.setOnClickListener(new SwitchClickListener(order, "order"));
            carousel_openorclose.setOnKeyListener(new SwitchKeyListener(open_close, "carousel_openorclose"));
            carousel_order.setOnKeyListener(new SwitchKeyListener(order, "order"));
            carousel_openorclose.setOnFocusChangeListener(new FocusBackgroundListener(carousel_openorclose));
            carousel_order.setOnFocusChangeListener(new FocusBackgroundListener(carousel_order));
        }
    }

    ProgressBar updateProgress = null;

    Button downloadButton = null;

    /**
     * Builds the update dialog. It asks for the latest version, counts down 10 seconds while
     * waiting, and on the answer shows either a download button or the up-to-date text. It uses
     * dispatcher and dataStore, so onActivityCreated must have run first.
     */
    public void showUpdateDialog() {
        if (dialog == null || !dialog.isShowing()) {
            // The version request goes out before the dialog is built. The answer is handled in
            // onVersionChanged of the listener set below, which reads the version data from
            // dataStore.
            dispatcher.sendUpdateVersion();
            dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.menu_update, null);
            updateTitle = (TextView) inflate.findViewById(R.id.UpdateDialogT3);
            final TextView updateContent = (TextView) inflate.findViewById(R.id.UpdateDialogT4);
            updateProgress = (ProgressBar) inflate.findViewById(R.id.progressBar);
            downloadButton = (Button) inflate.findViewById(R.id.downLoadBtn);
            dialog.setContentView(inflate);
            downloadButton.setFocusable(true);
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) (display.getHeight() * 0.56);
            layoutParams.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(layoutParams);
            // The countdown starts at once. Message 3 shows (10) and schedules the next tick, and
            // after (1) is shown countdown is 0. The tick one second later, about 10 seconds in,
            // dismisses the dialog unless an answer has arrived.
            countdown = 10;
            handler.sendEmptyMessage(3);
            downloadButton.setVisibility(View.GONE);
            updateProgress.setVisibility(View.GONE);
            // Each version answer stores the download url and MD5 in AppInfo. It then decides, by
            // comparing AppInfo.latestVersion with the installed version name, whether to offer a
            // download.
            dataStore.addListener(dataStore.new DataListener() {
                @Override
                public void onVersionChanged() {
                    super.onVersionChanged();
                    AppInfo.apkUrl = dataStore.getVersion().getPathUrl();
                    AppInfo.apkMd5 = dataStore.getVersion().getMD5Str();
                    if (VersionUtils.isNewerVersion(AppInfo.latestVersion, AppInfo.getVersionName())) {// 有新版本
                        // Removing the pending ticks on either branch stops the countdown. The
                        // dialog then stays open showing the result instead of being dismissed at
                        // zero.
                        handler.removeMessages(3, null);

                        updateTitle.setText("当前版本V" + AppInfo.getVersionName()
                                + "\n最新版本V" + dataStore.getVersion().getVerNo()
                                + "   " + "更新时间: " + dataStore.getVersion().getCreatetime());
                        updateContent.setText(dataStore.getVersion().getVerContent());
                        updateProgress.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setFocusable(true);
                        downloadButton.requestFocus();
                    } else {
                        handler.removeMessages(3, null);
                        updateTitle.setText("当前版本V" + AppInfo.getVersionName() + "\n" + "当前已是最新版本");
                        downloadButton.setVisibility(View.GONE);
                        updateProgress.setVisibility(View.GONE);
                    }
                }
            });
            // The button is made unclickable until message 5 makes it clickable again and swaps
            // its action to install. A second press during the download does nothing.
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                    downloadButton.setClickable(false);
                }
            });

            // Unlike the name editor, this dialog can be closed by touching outside it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Pending ticks are dropped on dismiss. Otherwise a tick reaching zero would dismiss
            // whichever dialog the shared field holds by then.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeMessages(3, null);

                }
            });
        }
    }

    /**
     * Handles three codes: 1 starts the download, 5 arms the install, and 3 is one countdown tick.
     * Cases 1 and 5 use the views of the latest update dialog held in updateProgress,
     * downloadButton and updateTitle.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The progress bar and this handler go to ApkUpdater.startDownload. The handler is
                // the only one passed out of this class, and case 5 expects a File in msg.obj.
                case 1:// 开始下载
                    updateProgress.setProgress(0);
                    downloadButton.setText("正在更新...");

                    ApkUpdater.startDownload(updateProgress,
                            getActivity(), handler);
                    break;
                // The button click now installs the downloaded file through
                // ApkUpdater.verifyAndInstall and no longer restarts the download.
                case 5:// 下载结束
                    downloadButton.setText("更新完成,点击安装");
                    downloadButton.setClickable(true);
                    final File apkFile = (File) msg.obj;
                    downloadButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ApkUpdater.verifyAndInstall(apkFile, getActivity());
                        }
                    });
                    break;
                // At zero the dialog is dismissed. Otherwise the title shows the remaining
                // seconds, the value drops by one, and the next tick is scheduled one second
                // later.
                case 3:
                    if (countdown == 0) {
                        dialog.dismiss();
                        handler.removeMessages(3, null);
                    } else {
                        updateTitle.setText("正在检测新版本" + "(" + countdown + ")");
                        countdown--;
                        scheduleCountdown();
                    }
                    break;

            }
        }
    };

    /**
     * The host supplies this. close is called on back keys and when the grid loses focus, and
     * saveName is called when the name editor accepts a name.
     */
    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }

    public void setSettingsListener(EdgeListener l) {
        settingsListener = l;
    }

    /**
     * Records the view as the only selected one and grows it to 1.15 times its size on both axes
     * together over 100 ms. Called again on the same view, it restarts from 1.0.
     */
    public void scaleUp(View view) {
        selectedViews.clear();
        selectedViews.add(view);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.15f),
                scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.15f);
        AnimatorSet as = new AnimatorSet();
        as.play(scaleX).with(scaleY);
        as.setDuration(100);
        as.start();
    }

    /**
     * The reverse of scaleUp. It takes a view from 1.15 back to 1.0 over 100 ms and leaves
     * selectedViews untouched.
     */
    public void scaleDown(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.15f, 1.0f),
                scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.15f, 1.0f);
        AnimatorSet as = new AnimatorSet();
        as.play(scaleX).with(scaleY);
        as.setDuration(100);
        as.start();
    }

    /**
     * Shrinks the recorded view unless it is the same view that is about to be scaled up. The list
     * itself is not cleared here. scaleUp replaces its entry right after.
     */
    public void deselectPrevious(View view) {
        if (selectedViews.size() != 0 && selectedViews.get(0) != view) {
            scaleDown(selectedViews.get(0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dataStore and dispatcher are assigned only here. The dialogs that read them are opened
        // from the grid listeners wired below.
        dispatcher = CommandDispatcher.getInstance();
        dataStore = DeviceDataStore.getInstance();
        closeButton.setOnClickListener(this);
        // Back or up on the close button closes the menu. Left is consumed with no action, which
        // keeps focus from moving left. Only key-down events are acted on.
        closeButton.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.close();
                    ret = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ret = true;
                }
                return ret;
            }
        });
        menuGrid.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.close();
                    ret = true;
                }
                return ret;
            }
        });
        menuGrid.setAdapter(new MenuAdapter(getActivity()));

        // Grid positions map to dialogs: 0 video ad, 1 carousel, 2 share, 3 name, 4 news, 5
        // outdoor, 6 update. Before opening, each one shrinks the previous item and grows the
        // clicked one. Any other position does nothing on click.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                switch (i) {
                    case 2:
                        deselectPrevious(view);
                        scaleUp(view);
                        showShareDialog();
                        break;
                    case 3:// 编辑名称
                        deselectPrevious(view);
                        scaleUp(view);
                        showEditNameDialog();
                        break;
                    case 4:// 新闻推送
                        deselectPrevious(view);
                        scaleUp(view);
                        showNewsDialog();
                        break;
                    case 5:// 选择室外
                        deselectPrevious(view);
                        scaleUp(view);
                        showOutdoorSelectDialog();
                        break;
                    case 6:// 检查更新

                        deselectPrevious(view);
                        scaleUp(view);
                        showUpdateDialog();
                        break;
                    case 1:
                        deselectPrevious(view);
                        scaleUp(view);
                        showCarouselDialog();
                        break;
                    case 0:
                        deselectPrevious(view);
                        scaleUp(view);
                        showVidAdDialog();
                        break;
                }
            }
        });
        // Moving the selection with keys grows positions 0 to 7 and shrinks the previous one,
        // without opening any dialog.
        menuGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7://deselect previous
                        deselectPrevious(view);
                        scaleUp(view);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Losing focus closes the menu and shrinks the item that was grown. The loop stops at the
        // first child that is not the recorded view, which calls deselectPrevious and scales the
        // recorded view down. It then clears the record and the selection. For example, if item 2
        // was grown, child 0 triggers this at once.
        menuGrid.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    callback.close();

                    int cnt = menuGrid.getAdapter().getCount();
                    for (int i = 0; i < cnt; i++) {
                        if (selectedViews.size() != 0) {
                            if (menuGrid.getChildAt(i) != selectedViews.get(0) && selectedViews.size() > 0) {
                                deselectPrevious(menuGrid.getChildAt(i));
                                selectedViews.clear();
                                menuGrid.setSelection(-1);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Clicking close asks for confirmation before logging out. The dialog is built only when none
     * is showing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close:
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
                    View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.relogin_warn, null);
                    dialog.setContentView(inflate);
                    Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                    // 为获取屏幕宽、高
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes(); // 获取对话框当前的参数值
                    layoutParams.height = (int) (display.getHeight() * 0.56); // 高度设置为屏幕的0.56
                    layoutParams.width = (int) (display.getWidth() * 0.6); // 宽度设置为屏幕的0.6
                    // 设置自定义对话框的参数
                    dialog.getWindow().setAttributes(layoutParams);
                    Button queding_tvBtn = (Button) inflate.findViewById(R.id.queding);
                    Button quxiao_tvBtn = (Button) inflate.findViewById(R.id.quxiao);
                    queding_tvBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming clears every preference, starts MainActivity, stops the
                            // socket service, finishes this activity and then ends the process
                            // with System.exit(0).
                            AppPreferences.clearAll(getActivity());
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MainActivity.class);
                            startActivity(intent);
                            ((MainActivity) getActivity()).stopSocketService();
                            getActivity().finish();
                            System.exit(0);
                        }
                    });
                    quxiao_tvBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Dismisses whatever dialog the shared field still holds, so no dialog outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Implemented by the host. close hides the menu, and saveName receives a name of at least two
     * characters from the name editor.
     */
    public static interface MenuCallback {
        public void close();

        public void saveName(CharSequence name);
    }

    /**
     * Static, so every instance of this fragment shares one loaded tree. provinces stays null
     * until a load succeeds, and the error paths set it back to null.
     */
    private static ArrayList<RegionInfo> provinces;// 所有一级节点数据
    private static ArrayList<ArrayList<RegionInfo>> cities = new ArrayList<ArrayList<RegionInfo>>();// 所有二级节点数据
    private static ArrayList<ArrayList<ArrayList<RegionInfo>>> districts = new ArrayList<ArrayList<ArrayList<RegionInfo>>>();// 所有三级节点数据

    /**
     * Flips the two-state setting named by key on a click. It writes the preference, updates the
     * row text and notifies the matching receiver. Six keys are handled, and any other key does
     * nothing.
     */
    class SwitchClickListener implements View.OnClickListener {
        TextView textview;
        String key;

        public SwitchClickListener(TextView view, String key) {
            this.textview = view;
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            if (key == "carousel_openorclose") {
                if ("carousel_openorclose".equals(key)) {
                    String isOpen = AppPreferences.getStext(getActivity());
                    // Only the two exact stored values flip. Any other value, for example one that
                    // was never stored, leaves both the text and the preference unchanged.
                    if (isOpen == "开" || "开".equals(isOpen)) {
                        textview.setText("关");
                        AppPreferences.setStext(getActivity(), "关");
                        ((MainActivity) getActivity()).mainFragment.stopCarousel();
                    } else if (isOpen == "关" || "关".equals(isOpen)) {
                        textview.setText("开");
                        AppPreferences.setStext(getActivity(), "开");
                        ((MainActivity) getActivity()).mainFragment.startCarousel();
                    }
                }
            } else if (key == "picad_ll") {
                if ("picad_ll".equals(key)) {
                    String isOpen = AppPreferences.getText(getActivity());
                    if (isOpen == "开" || "开".equals(isOpen)) {
                        textview.setText("关");
                        AppPreferences.setText(getActivity(), "关");
                        // The picture and video rows share the video play flag. Turning one off
                        // clears the flag only when the other is already off, and turning one on
                        // sets it. For example, with the video setting off, turning the picture
                        // setting off sets video play to false.
                        if ("关".equals(AppPreferences.getVidAd(getActivity()))) {
                            AppPreferences.setVideoPlay(getActivity(), false);
                        }
                    } else if (isOpen == "关" || "关".equals(isOpen)) {
                        textview.setText("开");
                        AppPreferences.setText(getActivity(), "开");
                        if (!AppPreferences.isVideoPlay(getActivity())) {
                            AppPreferences.setVideoPlay(getActivity(), true);
                        }
                    }
                }
            } else if (key == "textview_vidad") {
                if ("textview_vidad".equals(key)) {
                    String isOpen = AppPreferences.getVidAd(getActivity());
                    if (isOpen == "开" || "开".equals(isOpen)) {
                        textview.setText("关");
                        AppPreferences.setVidAd(getActivity(), "关");
                        if ("关".equals(AppPreferences.getText(getActivity()))) {
                            AppPreferences.setVideoPlay(getActivity(), false);
                        }
                    } else if (isOpen == "关" || "关".equals(isOpen)) {
                        textview.setText("开");
                        AppPreferences.setVidAd(getActivity(), "开");
                        if (!AppPreferences.isVideoPlay(getActivity())) {
                            AppPreferences.setVideoPlay(getActivity(), true);
                        }
                    }
                }
            } else if (key == "order") {
                if ("order".equals(key)) {
                    String isOpen = AppPreferences.getOrder(getActivity());
                    // Flips between the two order values. After each flip the TCP client sends the
                    // device list again, and on either branch the text follows the stored value.
                    if (isOpen == "与微信端一致" || "与微信端一致".equals(isOpen)) {
                        AppPreferences.setOrder(getActivity(), "首字母先后");
                        textview.setText("首字母先后");
                        TcpClient.getInstance().sendDeviceList();
                    } else if (isOpen == "首字母先后" || "首字母先后".equals(isOpen)) {
                        AppPreferences.setOrder(getActivity(), "与微信端一致");
                        textview.setText("与微信端一致");
                        TcpClient.getInstance().sendDeviceList();
                    }
                }
            } else if (key == "textview_share") {
                if ("textview_share".equals(key)) {
                    String isOpen = AppPreferences.getShare(getActivity());
                    if (isOpen == "开" || "开".equals(isOpen)) {
                        textview.setText("关");
                        AppPreferences.setShare(getActivity(), "关");
                        // The share setting reports its new state through onTopChanged. The news
                        // branch below uses onBottomChanged in the same way.
                        settingsListener.onTopChanged(false);
                    } else if (isOpen == "关" || "关".equals(isOpen)) {
                        textview.setText("开");
                        AppPreferences.setShare(getActivity(), "开");
                        settingsListener.onTopChanged(true);
                    }
                }
            } else if (key == "textview_news") {
                if ("textview_news".equals(key)) {
                    String isOpen = AppPreferences.getNews(getActivity());
                    if (isOpen == "开" || "开".equals(isOpen)) {
                        textview.setText("关");
                        AppPreferences.setNews(getActivity(), "关");
                        settingsListener.onBottomChanged(false);
                    } else if (isOpen == "关" || "关".equals(isOpen)) {
                        textview.setText("开");
                        AppPreferences.setNews(getActivity(), "开");
                        settingsListener.onBottomChanged(true);
                    }
                }
            }
        }
    }

    /**
     * The key form of SwitchClickListener, with the same keys and effects. It acts only on
     * key-down of left or right, so one press flips a setting once.
     */
    class SwitchKeyListener implements View.OnKeyListener {
        TextView textview;
        String key;

        public SwitchKeyListener(TextView view, String key) {
            this.textview = view;
            this.key = key;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if ("picad_ll".equals(key)) {
                    if (key == "picad_ll") {
                        String isOpen = AppPreferences.getText(getActivity());
                        if (isOpen == "开" || "开".equals(isOpen)) {
                            AppPreferences.setText(getActivity(), "关");
                            textview.setText("关");
                            if ("关".equals(AppPreferences.getVidAd(getActivity()))) {
                                AppPreferences.setVideoPlay(getActivity(), false);
                            }
                        } else if (isOpen == "关" || "关".equals(isOpen)) {
                            AppPreferences.setText(getActivity(), "开");
                            textview.setText("开");
                            if (!AppPreferences.isVideoPlay(getActivity())) {
                                AppPreferences.setVideoPlay(getActivity(), true);
                            }
                        }
                    }
                } else if (key == "textview_vidad") {
                    if ("textview_vidad".equals(key)) {
                        String isOpen = AppPreferences.getVidAd(getActivity());
                        if (isOpen == "开" || "开".equals(isOpen)) {
                            textview.setText("关");
                            AppPreferences.setVidAd(getActivity(), "关");
                            if ("关".equals(AppPreferences.getText(getActivity()))) {
                                AppPreferences.setVideoPlay(getActivity(), false);
                            }
                        } else if (isOpen == "关" || "关".equals(isOpen)) {
                            textview.setText("开");
                            AppPreferences.setVidAd(getActivity(), "开");
                            if (!AppPreferences.isVideoPlay(getActivity())) {
                                AppPreferences.setVideoPlay(getActivity(), true);
                            }
                        }
                    }
                } else if (key == "order") {
                    if ("order".equals(key)) {
                        String isOpen = AppPreferences.getOrder(getActivity());
                        if (isOpen == "与微信端一致" || "与微信端一致".equals(isOpen)) {
                            AppPreferences.setOrder(getActivity(), "首字母先后");
                            textview.setText("首字母先后");
                            TcpClient.getInstance().sendDeviceList();
                        } else if (isOpen == "首字母先后" || "首字母先后".equals(isOpen)) {
                            AppPreferences.setOrder(getActivity(), "与微信端一致");
                            textview.setText("与微信端一致");
                            TcpClient.getInstance().sendDeviceList();
                        }
                    }
                } else if ("carousel_openorclose".equals(key)) {
                    if (key == "carousel_openorclose") {
                        String isOpen = AppPreferences.getStext(getActivity());
                        if (isOpen == "开" || "开".equals(isOpen)) {
                            AppPreferences.setStext(getActivity(), "关");
                            textview.setText("关");
                            ((MainActivity) getActivity()).mainFragment.stopCarousel();
                        } else if (isOpen == "关" || "关".equals(isOpen)) {
                            AppPreferences.setStext(getActivity(), "开");
                            textview.setText("开");
                            ((MainActivity) getActivity()).mainFragment.startCarousel();
                        }
                    }
                } else if (key == "textview_share") {
                    if ("textview_share".equals(key)) {
                        String isOpen = AppPreferences.getShare(getActivity());
                        if (isOpen == "开" || "开".equals(isOpen)) {
                            AppPreferences.setShare(getActivity(), "关");
                            textview.setText("关");
                            settingsListener.onTopChanged(false);
                        } else if (isOpen == "关" || "关".equals(isOpen)) {
                            AppPreferences.setShare(getActivity(), "开");
                            textview.setText("开");
                            settingsListener.onTopChanged(true);
                        }
                    }
                } else if (key == "textview_news") {
                    if ("textview_news".equals(key)) {
                        String isOpen = AppPreferences.getNews(getActivity());
                        if (isOpen == "开" || "开".equals(isOpen)) {
                            AppPreferences.setNews(getActivity(), "关");
                            textview.setText("关");
                            settingsListener.onBottomChanged(false);
                        } else if (isOpen == "关" || "关".equals(isOpen)) {
                            AppPreferences.setNews(getActivity(), "开");
                            textview.setText("开");
                            settingsListener.onBottomChanged(true);
                        }
                    }
                }
            }
            // False is returned on every path, so the key is never consumed and the view system
            // still handles it, for example by moving focus.
            return false;
        }
    }

    /**
     * Shows the focused shape while the row has focus and the unfocused shape otherwise. It is
     * used by the share, news and carousel rows.
     */
    class FocusBackgroundListener implements View.OnFocusChangeListener {
        LinearLayout localLayout;

        public FocusBackgroundListener(LinearLayout ll) {
            this.localLayout = ll;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                localLayout.setBackgroundResource(R.drawable.shape_editname);
            } else {

                localLayout.setBackgroundResource(R.drawable.shape_editname_false);

            }

        }
    }

    /**
     * Only the scroll view of the latest video ad dialog is handled. Its vertical offset decides
     * which of the ad image and the up arrow are visible.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        if (scrollView == this.scrollView) {
            this.scrollView.scrollTo(x, y);
            // The offset bands are: below 60 hides the arrow, 60 up to 104 shows both the image
            // and the arrow, and 105 to 163 hides the image. For example, y = 80 shows both.
            // Offsets above 163 change nothing.
            if (y >= 0 && y < 60) {
                adArrowUp.setVisibility(View.INVISIBLE);
            } else if (y < 105 && y >= 60) {
                adImage.setVisibility(View.VISIBLE);
                adArrowUp.setVisibility(View.VISIBLE);
            } else if (y <= 163 && y >= 105) {
                adImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
