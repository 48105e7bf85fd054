/*
 * Hosts a device list on the left and one device detail screen on the right, chosen by device
 * type, and drives both from the shared DeviceDataStore. onCreateView takes the CommandDispatcher
 * and DeviceDataStore singletons. onActivityCreated then builds the chart lists, adds the twelve
 * child fragments, wires their callbacks, publishes the handler through HandlerHolder and
 * registers a store listener. Store events send further requests through CommandDispatcher and
 * push devices, weather, time and outdoor data into the children, notices into a marquee strip and
 * media lists into AdFileManager. The handler is the second way in: its numbered messages fetch
 * one metric's history and redraw the shown chart, run the update dialog's countdown and download,
 * or pass an index level to every detail fragment. onDestroy ends the time-request loop, empties
 * the handler queue and removes the store listener.
 */
package com.elvovia.newvair.mycode.fragment;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.adapter.MediaHelper;
import com.elvovia.newvair.mycode.callback.ScrollStopListener;
import com.elvovia.newvair.mycode.util.AdFileManager;
import com.elvovia.newvair.mycode.util.AirQualityUtils;
import com.elvovia.newvair.mycode.util.ApkUpdater;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.mycode.util.PermissionChecker;
import com.elvovia.newvair.mycode.util.VersionUtils;
import com.elvovia.newvair.mycode.widget.MarqueeView;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.listener.HistoryListener;
import com.elvovia.newvair.sdk.module.DateAndTime;
import com.elvovia.newvair.sdk.module.Device;
import com.elvovia.newvair.sdk.module.HistoryLine;
import com.elvovia.newvair.sdk.module.HistoryLineError;
import com.elvovia.newvair.sdk.module.Media;
import com.elvovia.newvair.sdk.module.Notice;
import com.elvovia.newvair.sdk.module.Weather;
import com.elvovia.newvair.sdk.module.WholeData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the permission library's callback so that a storage grant, whether reported as
 * granted or as pre-granted, runs processMedia on the list last stored by onMimesChanged; the
 * other callbacks only log. getActivity() is cast to MainActivity in two places, so this fragment
 * must be hosted by that activity.
 */
public class DeviceListFragment extends Fragment implements com.fastaccess.permission.base.callback.OnPermissionCallback {

    /**
     * The device list on the left. It is public so other code can reach it, it backs the three
     * wrapper methods showLeftLayout, hideLeftLayout and requestListFocus, and the selection it
     * reports arrives through WholeDataListener.
     */
    public LeftDeviceFragment leftFragment;
    /**
     * Eleven detail fragments, all created in initFragments with this fragment's handler and
     * stacked in the same container. For a known device type, showDeviceFragment shows one of them
     * and hides the rest, while time, outdoor data and index level updates go to all of them.
     */
    DeviceDetailFragment l2Fragment;
    DeviceDetailB3L3Fragment l3Fragment;
    DeviceDetailB5wFragment w5Fragment;
    DeviceDetailB5tFragment t5Fragment;
    DeviceDetailB5JFragment j5Fragment;
    DeviceDetailB5CFragment c5Fragment;
    DeviceDetailB7cFragment c7Fragment;
    DeviceDetailB7jFragment j7Fragment;
    DeviceDetailB7hFragment h7Fragment;
    DeviceDetailB7aFragment a7Fragment;
    DeviceDetailB7bFragment b7Fragment;

    /**
     * Bottom strip that showNotices fills with the marquee view; updateAdVisibility and the
     * show/hide methods below toggle it. It is assigned in onCreateView, so none of those methods
     * may run before the view exists.
     */
    public LinearLayout bottomLayout;

    /**
     * Created lazily by showNotices from MarqueeView.getInstance the first time there is notice
     * text, then reused for every later notice update.
     */
    private MarqueeView bottomMessageView;

    /**
     * Set only by showDeviceFragment from the shown device's data. History messages 6 to 11 fetch
     * for this MAC, so it is null until a device has been shown.
     */
    private String deviceMac;
    /**
     * Type of the shown device, with B7B stored as B7A. refreshChart receives this value, so a
     * chart always goes to the fragment chosen for the device shown last.
     */
    private String deviceType;
    /**
     * Media list from the last onMimesChanged. It is stored before any storage permission request,
     * so the later grant callbacks can hand it to processMedia.
     */
    List<Media> mediaList;
    private Dialog updateDialog;
    private View rootView;

    /**
     * Created in onCreateView for this fragment. onRequestPermissionsResult forwards system
     * results to it, and it reports back through the OnPermissionCallback methods below.
     */
    com.fastaccess.permission.base.PermissionFragmentHelper permissionHelper;
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * This flag is cleared only in onDestroy() and never set back to true.
     */
    private boolean running = true;
    /**
     * Store singleton assigned in onCreateView; every store callback below reads its current data
     * from it.
     */
    public DeviceDataStore dataManager;
    /** The store listener added in onActivityCreated, removed again in onDestroy. */
    private DeviceDataStore.DataListener storeListener;
    /**
     * Stays true until the first version reply arrives or message 3 fires 15 s after onHello. Only
     * while it is true can a version reply open the update dialog, so version replies open that
     * dialog at most once per fragment instance.
     */
    boolean firstLoad = true;
    /**
     * Tag handed to the graph along with the series. Each history reply sets it just before
     * calling refreshChart, and it stays null until the first reply is drawn.
     */
    String chartType = null;
    /**
     * Indoor series drawn by refreshChart. Each history reply rebuilds it to exactly 12 points, so
     * Collections.max in refreshChart has values to read once a reply has been handled.
     */
    ArrayList<Float> chartValues;
    /**
     * Outdoor series. Only the PM2.5 reply fills it, with 12 points like chartValues; every other
     * metric clears it, so the graph then gets one series.
     */
    ArrayList<Float> outdoorValues;
    /**
     * X-axis labels, one for each chartValues point, rebuilt with every history reply; padding
     * points get the label "0".
     */
    ArrayList<String> chartLabels;
    /**
     * Raw values of one metric from its last history reply, in reply order. Each of these
     * per-metric lists is cleared and refilled only by its own message case.
     */
    ArrayList<Float> tvocValues;
    ArrayList<Integer> indoorPm25Values;

    ArrayList<Integer> outdoorPm25Values;

    ArrayList<Float> tempValues;
    ArrayList<Float> co2Values;
    ArrayList<Float> humiValues;
    ArrayList<Float> paValues;
    /**
     * Timestamp parts shared by all six history replies. Each reply clears them and refills them
     * index-aligned with its own value list, so they always describe the most recent reply,
     * whatever its metric.
     */
    ArrayList<Integer> monthValues;
    ArrayList<Integer> hourValues;
    ArrayList<Integer> dayValues;

    /**
     * Seconds left before the update dialog closes itself; showUpdateDialog resets it to 10 and
     * message 12 counts it down.
     */
    private int countdown = 10;
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructs the fragment. Every detail fragment and HandlerHolder receive it. Message
     * codes 1 and 3 to 12 are handled, and any other what value falls through the switch
     * untouched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries a Float in obj and an int in arg1; a message whose obj is not
                // a Float is ignored. The level is computed once and given to all eleven detail
                // fragments, visible or hidden.
                case 1:
                    if (msg.obj instanceof Float) {
                        float index = (float) msg.obj;
                        int level = AirQualityUtils.getWifiIcon(msg.arg1, index);
                        w5Fragment.onIndexChanged(level);
                        t5Fragment.onIndexChanged(level);
                        j5Fragment.onIndexChanged(level);
                        c5Fragment.onIndexChanged(level);
                        l2Fragment.onIndexChanged(level);
                        l3Fragment.onIndexChanged(level);
                        h7Fragment.onIndexChanged(level);
                        c7Fragment.onIndexChanged(level);
                        j7Fragment.onIndexChanged(level);
                        a7Fragment.onIndexChanged(level);
                        b7Fragment.onIndexChanged(level);
                    }
                    break;

                // Message 3 is queued 15 s after onHello. onVersionChanged removes it when a
                // version reply arrives first, and message 12 also removes it when the dialog
                // closes on its own.
                case 3:
                    // Timeout, no update prompt any more
                    firstLoad = false;
                    break;

                // Message 4 comes from the download button's click. It resets the bar to 0,
                // changes the button text and starts the download. It uses the progress bar and
                // button created by showUpdateDialog, which must have run first because both
                // fields start as null.
                case 4:
                    updateProgressBar.setProgress(0);
                    downloadButton.setText("正在更新...");
                    // ApkUpdater is given the progress bar and this handler; case 5 is the case
                    // here that takes a File result.
                    ApkUpdater.startDownload(updateProgressBar, getActivity(), handler);
                    break;

                // Message 5 expects the downloaded File in obj. It makes the button clickable
                // again after the download click disabled it.
                case 5:
                    downloadButton.setText("更新完成,点击安装");
                    downloadButton.setClickable(true);
                    final File file = (File) msg.obj;
                    // Replaces the download listener, so the next click installs the file instead
                    // of sending message 4 again.
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ApkUpdater.verifyAndInstall(file, getActivity());
                        }
                    });
                    break;
                // Messages 6 to 11 each fetch the history of one metric for deviceMac and, on
                // success, rebuild the shared lists and redraw the chart of the shown device. They
                // differ in the metric string, the HistoryLine getter and the chartType tag. Only
                // message 6 also builds an outdoor series and retries.
                case 6:
                    // Handle PM2.5 history data response
                    deviceManager.fetchHistory(getActivity(), deviceMac, "PM2.5", new HistoryListener() {
                        @Override
                        public void onSuccess(List<HistoryLine> HistoryLine) {

                            // Every reply starts its lists from empty. The shared hour, month and
                            // day lists are cleared as well, so after this reply they describe the
                            // PM2.5 lines even if another metric filled them before.
                            if (indoorPm25Values.size() > 0) {
                                // 使用 clear() 方法来清空 ArrayList
                                indoorPm25Values.clear();
                            }

                            // 清空其余 ArrayList
                            if (outdoorPm25Values.size() > 0) {
                                outdoorPm25Values.clear();
                            }
                            if (hourValues.size() > 0) {
                                hourValues.clear();
                            }
                            if (monthValues.size() > 0) {
                                monthValues.clear();
                            }
                            if (dayValues.size() > 0) {
                                dayValues.clear();
                            }

                            // Copies the reply into five lists that share an index: position i of
                            // each value list and of hourValues, monthValues and dayValues all
                            // come from line i.
                            for (int i = 0; i < HistoryLine.size(); i++) {
                                indoorPm25Values.add(HistoryLine.get(i).getPm25());
                                outdoorPm25Values.add(HistoryLine.get(i).getOutdoorpm25());
                                hourValues.add(HistoryLine.get(i).getHour());
                                monthValues.add(HistoryLine.get(i).getMonth());
                                dayValues.add(HistoryLine.get(i).getDay());
                            }
                            chartValues.clear();
                            if (indoorPm25Values.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < indoorPm25Values.size() && chartValues.size() <= 11; i++) {
                                    float c = indoorPm25Values.get(e);
                                    chartValues.add(c);
                                    e--;
                                }
                            } else {
                                // With 12 or fewer lines the front is padded with zeros to reach
                                // 12. For 3 lines v0, v1, v2 the series is nine 0.0 values
                                // followed by v2, v1, v0; for no lines it is twelve zeros.
                                int k = indoorPm25Values.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    float c = indoorPm25Values.get(e);
                                    chartValues.add(c);
                                }
                            }
                            // Labels follow the same index order and padding as the values, so
                            // label i belongs to point i.
                            chartLabels.clear();
                            if (hourValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < hourValues.size() && chartLabels.size() <= 11; i++) {
                                    // A label carries its month/day only the first time that date
                                    // appears in the list so far; later hours of the same date
                                    // show only the hour. Lines for 5/3 at 22 and 23, met in that
                                    // order, give "5/3 22:00" then "23:00". The test searches the
                                    // list's toString text, so it is a substring match.
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                    e--;
                                }
                            } else {
                                // Padding labels are the string "0". They contain no slash, so
                                // they never satisfy the month/day test below.
                                int k = hourValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartLabels.add(String.valueOf(0));
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                }
                            }
                            // The outdoor PM2.5 series follows the same 12-point rule, so it lines
                            // up point for point with chartValues and the labels.
                            outdoorValues.clear();
                            if (outdoorPm25Values.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < outdoorPm25Values.size() && outdoorValues.size() <= 11; i++) {
                                    float c = outdoorPm25Values.get(e);
                                    outdoorValues.add(c);
                                    e--;
                                }
                            } else {
                                int k = outdoorPm25Values.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    outdoorValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    float c = outdoorPm25Values.get(e);
                                    outdoorValues.add(c);
                                }
                            }
                            // The chartType string is passed to setData along with the series.
                            chartType = "pm25";
                            // refreshChart picks the graph by deviceType as it stands when this
                            // reply is handled, which is the type showDeviceFragment set last.
                            refreshChart(deviceType);
                        }

                        @Override
                        public void onError(HistoryLineError error) {
                            // On failure only a warning is logged; the lists and the chart keep
                            // their previous contents.
                            Logger.warn("airmon: errorStr");
                        }
                    });

                    // If the PM2.5 list is still empty when this check runs, message 6 is queued
                    // again 3 s later, so the fetch repeats every 3 s for as long as the list is
                    // empty at check time. onDestroy's removeCallbacksAndMessages ends this loop.
                    if (indoorPm25Values.size() <= 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Removing any queued 6 first leaves at most one pending retry,
                                // even if several of these runnables fire close together.
                                handler.removeMessages(6);
                                handler.sendEmptyMessage(6);
                            }
                        }, 3000);
                    }

                    break;

                // Same steps as message 6 using getTemp, with no outdoor series and no retry.
                case 7:
                    // Handle temperature data response
                    deviceManager.fetchHistory(getActivity(), deviceMac, "温度", new HistoryListener() {
                        @Override
                        public void onSuccess(List<HistoryLine> HistoryLine) {


                            if (tempValues.size() > 0) {
                                // 使用 clear() 方法来清空 ArrayList
                                tempValues.clear();
                            }

                            // 清空另外三个 ArrayList

                            if (hourValues.size() > 0) {
                                hourValues.clear();
                            }
                            if (monthValues.size() > 0) {
                                monthValues.clear();
                            }
                            if (dayValues.size() > 0) {
                                dayValues.clear();
                            }
                            for (int i = 0; i < HistoryLine.size(); i++) {
                                tempValues.add(HistoryLine.get(i).getTemp());

                                hourValues.add(HistoryLine.get(i).getHour());
                                monthValues.add(HistoryLine.get(i).getMonth());
                                dayValues.add(HistoryLine.get(i).getDay());

                            }
                            chartValues.clear();
                            if (tempValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < tempValues.size() && chartValues.size() <= 11; i++) {
                                    float c = tempValues.get(e);
                                    chartValues.add(c);
                                    e--;
                                }
                            } else {
                                int k = tempValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {

                                    float c = tempValues.get(e);
                                    chartValues.add(c);
                                }
                            }
                            chartLabels.clear();
                            if (hourValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < hourValues.size() && chartLabels.size() <= 11; i++) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                    e--;
                                }
                            } else {
                                int k = hourValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartLabels.add(String.valueOf(0));
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                }
                            }
                            // With the outdoor series empty, refreshChart takes outMax as 0, so
                            // the scale comes from the indoor values alone.
                            outdoorValues.clear();

                            chartType = "wendu";
                            refreshChart(deviceType);
                        }

                        // Empty failure handler: the chart keeps the last series drawn, which may
                        // belong to another metric.
                        @Override
                        public void onError(HistoryLineError error) {
                        }

                    });
                    break;
                // Message 8 repeats message 7's single-series steps using getHumi and the tag
                // "shidu".
                case 8:
                    // Handle humidity data response
                    deviceManager.fetchHistory(getActivity(), deviceMac, "湿度", new HistoryListener() {
                        @Override
                        public void onSuccess(List<HistoryLine> HistoryLine) {


                            if (humiValues.size() > 0) {
                                // 使用 clear() 方法来清空 ArrayList
                                humiValues.clear();
                            }

                            // 清空另外三个 ArrayList

                            if (hourValues.size() > 0) {
                                hourValues.clear();
                            }
                            if (monthValues.size() > 0) {
                                monthValues.clear();
                            }
                            if (dayValues.size() > 0) {
                                dayValues.clear();
                            }
                            for (int i = 0; i < HistoryLine.size(); i++) {
                                humiValues.add(HistoryLine.get(i).getHumi());
                                hourValues.add(HistoryLine.get(i).getHour());
                                monthValues.add(HistoryLine.get(i).getMonth());
                                dayValues.add(HistoryLine.get(i).getDay());

                            }
                            chartValues.clear();
                            if (humiValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < humiValues.size() && chartValues.size() <= 11; i++) {
                                    float c = humiValues.get(e);
                                    chartValues.add(c);
                                    e--;
                                }
                            } else {
                                int k = humiValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {

                                    float c = humiValues.get(e);
                                    chartValues.add(c);
                                }
                            }
                            chartLabels.clear();
                            if (hourValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < hourValues.size() && chartLabels.size() <= 11; i++) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                    e--;
                                }
                            } else {
                                int k = hourValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartLabels.add(String.valueOf(0));
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                }
                            }
                            outdoorValues.clear();

                            chartType = "shidu";
                            refreshChart(deviceType);
                        }

                        @Override
                        public void onError(HistoryLineError error) {
                        }

                    });


                    break;
                // Message 9 repeats the single-series steps using getTvoc and logs a warning on
                // failure.
                case 9:

                    deviceManager.fetchHistory(getActivity(), deviceMac, "TVOC", new HistoryListener() {
                        @Override
                        public void onSuccess(List<HistoryLine> HistoryLine) {

                            if (tvocValues.size() > 0) {

                                tvocValues.clear();
                            }


                            if (hourValues.size() > 0) {
                                hourValues.clear();
                            }
                            if (monthValues.size() > 0) {
                                monthValues.clear();
                            }
                            if (dayValues.size() > 0) {
                                dayValues.clear();
                            }
                            for (int i = 0; i < HistoryLine.size(); i++) {
                                tvocValues.add(HistoryLine.get(i).getTvoc());
                                hourValues.add(HistoryLine.get(i).getHour());
                                monthValues.add(HistoryLine.get(i).getMonth());
                                dayValues.add(HistoryLine.get(i).getDay());

                            }
                            chartValues.clear();
                            if (tvocValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < tvocValues.size() && chartValues.size() <= 11; i++) {
                                    float c = tvocValues.get(e);
                                    chartValues.add(c);
                                    e--;
                                }
                            } else {
                                int k = tvocValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    chartValues.add(tvocValues.get(e));
                                }
                            }
                            chartLabels.clear();
                            if (hourValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < hourValues.size() && chartLabels.size() <= 11; i++) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                    e--;
                                }
                            } else {
                                int k = hourValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartLabels.add(String.valueOf(0));
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                }
                            }
                            outdoorValues.clear();

                            chartType = "tvoc";
                            refreshChart(deviceType);
                        }

                        @Override
                        public void onError(HistoryLineError error) {
                            Logger.warn("airmon: errorstr");

                        }

                    });
                    break;
                // Message 10 repeats the single-series steps using getCo2; failures are ignored.
                case 10:
                    deviceManager.fetchHistory(getActivity(), deviceMac, "CO2", new HistoryListener() {
                        @Override
                        public void onSuccess(List<HistoryLine> HistoryLine) {


                            if (co2Values.size() > 0) {
                                // 使用 clear() 方法来清空 ArrayList
                                co2Values.clear();
                            }


                            if (hourValues.size() > 0) {
                                hourValues.clear();
                            }
                            if (monthValues.size() > 0) {
                                monthValues.clear();
                            }
                            if (dayValues.size() > 0) {
                                dayValues.clear();
                            }
                            for (int i = 0; i < HistoryLine.size(); i++) {
                                co2Values.add(HistoryLine.get(i).getCo2());
                                hourValues.add(HistoryLine.get(i).getHour());
                                monthValues.add(HistoryLine.get(i).getMonth());
                                dayValues.add(HistoryLine.get(i).getDay());

                            }
                            chartValues.clear();
                            if (co2Values.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < co2Values.size() && chartValues.size() <= 11; i++) {
                                    float c = co2Values.get(e);
                                    chartValues.add(c);
                                    e--;
                                }
                            } else {
                                int k = co2Values.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {

                                    float c = co2Values.get(e);
                                    chartValues.add(c);
                                }
                            }
                            chartLabels.clear();
                            if (hourValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < hourValues.size() && chartLabels.size() <= 11; i++) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                    e--;
                                }
                            } else {
                                int k = hourValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartLabels.add(String.valueOf(0));
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                }
                            }
                            outdoorValues.clear();

                            chartType = "co2";
                            refreshChart(deviceType);
                        }

                        @Override
                        public void onError(HistoryLineError error) {
                        }

                    });
                    break;
                // Message 11 repeats the single-series steps using getPa and the tag "pa", logging
                // a warning on failure.
                case 11:
                    deviceManager.fetchHistory(getActivity(), deviceMac, "甲醛", new HistoryListener() {
                        @Override
                        public void onSuccess(List<HistoryLine> HistoryLine) {


                            if (paValues.size() > 0) {
                                // 使用 clear() 方法来清空 ArrayList
                                paValues.clear();
                            }


                            if (hourValues.size() > 0) {
                                hourValues.clear();
                            }
                            if (monthValues.size() > 0) {
                                monthValues.clear();
                            }
                            if (dayValues.size() > 0) {
                                dayValues.clear();
                            }
                            for (int i = 0; i < HistoryLine.size(); i++) {
                                paValues.add(HistoryLine.get(i).getPa());
                                hourValues.add(HistoryLine.get(i).getHour());
                                monthValues.add(HistoryLine.get(i).getMonth());
                                dayValues.add(HistoryLine.get(i).getDay());

                            }
                            chartValues.clear();
                            if (paValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < paValues.size() && chartValues.size() <= 11; i++) {
                                    float c = paValues.get(e);
                                    chartValues.add(c);
                                    e--;
                                }
                            } else {
                                int k = paValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartValues.add(0.0f);
                                }
                                for (int e = k - 1; e >= 0; e--) {

                                    float c = paValues.get(e);
                                    chartValues.add(c);
                                }
                            }
                            chartLabels.clear();
                            if (hourValues.size() > 12) {
                                int e = 11;
                                for (int i = 0; i < hourValues.size() && chartLabels.size() <= 11; i++) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                    e--;
                                }
                            } else {
                                int k = hourValues.size();
                                int len = 12 - k;
                                for (int q = 0; q < len; q++) {
                                    chartLabels.add(String.valueOf(0));
                                }
                                for (int e = k - 1; e >= 0; e--) {
                                    if (chartLabels.toString().contains(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)))) {
                                        chartLabels.add(String.valueOf(String.valueOf(hourValues.get(e)) + ":00"));
                                    } else {
                                        chartLabels.add(String.valueOf(String.valueOf(monthValues.get(e)) + "/" + String.valueOf(dayValues.get(e)) + " " + String.valueOf(hourValues.get(e)) + ":00"));
                                    }
                                }
                            }
                            outdoorValues.clear();

                            chartType = "pa";
                            refreshChart(deviceType);
                        }

                        @Override
                        public void onError(HistoryLineError error) {
                            Logger.warn("airmon: errorstr");
                        }

                    });
                    break;
                // Message 12 is one tick of the update dialog's countdown. showUpdateDialog sets
                // the count to 10 and sends the first tick at once. Each tick lowers the count and
                // queues the next one 1 s later, and the tick that finds 0 closes the dialog,
                // about 10 s after it opened. The update-now button removes pending ticks, which
                // stops the countdown.
                case 12:
                    if (countdown == 0) {
                        // showUpdateDialog sends the first tick, so updateDialog is set by this
                        // point. Closing also drops a message 3 that is still queued.
                        updateDialog.dismiss();
                        handler.removeMessages(3, null);
                    } else {
                        countdown--;
                        scheduleCountdown();
                    }


            }
        }
    };
    /**
     * Text of the last matching notice seen by showNotices; it is overwritten on each match.
     */
    String noticeText = null;
    /**
     * Thread that requests the current date and time every 30 s; startRequestThread replaces it
     * only once it has terminated.
     */
    private Thread requestThread;
    /**
     * Set when a device is selected in the list. showDeviceFragment clears it and checks that
     * fragment's default radio button, so the check happens on the show that follows a selection
     * and not on later online-data refreshes.
     */
    private boolean hasInitialDevice = false;
    /**
     * Sends every request to the device side; assigned in onCreateView.
     */
    public CommandDispatcher deviceManager;
    /**
     * Dialog widgets assigned by showUpdateDialog and used by handler messages 4 and 5; they stay
     * null until the dialog has been built.
     */
    private ProgressBar updateProgressBar = null;
    private Button downloadButton = null;

    private Button nowUpdateButton = null;
    private Button waitUpdateButton = null;

    /**
     * Queues the next countdown tick one second ahead.
     */
    private void scheduleCountdown() {
        handler.sendEmptyMessageDelayed(12, 1000);
    }


    /**
     * Creates the left list and the eleven detail fragments and adds them in one transaction. It
     * needs fragmentManager, so onActivityCreated sets that first. Each detail fragment receives
     * this fragment's handler in its constructor.
     */
    private void initFragments() {
        leftFragment = new LeftDeviceFragment();
        l2Fragment = new DeviceDetailFragment(handler);
        l3Fragment = new DeviceDetailB3L3Fragment(handler);
        w5Fragment = new DeviceDetailB5wFragment(handler);
        t5Fragment = new DeviceDetailB5tFragment(handler);
        j5Fragment = new DeviceDetailB5JFragment(handler);
        c5Fragment = new DeviceDetailB5CFragment(handler);
        c7Fragment = new DeviceDetailB7cFragment(handler);
        h7Fragment = new DeviceDetailB7hFragment(handler);
        j7Fragment = new DeviceDetailB7jFragment(handler);
        a7Fragment = new DeviceDetailB7aFragment(handler);
        b7Fragment = new DeviceDetailB7bFragment(handler);

        // The left fragment goes into frag_list. Each child gets its own tag, so it can be found
        // by tag.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frag_list, leftFragment, "leftFragment");
        transaction.add(R.id.frag_detail, l2Fragment, "rightFragmentB3L2");
        transaction.add(R.id.frag_detail, l3Fragment, "rightFragmentB3L3");
        transaction.add(R.id.frag_detail, w5Fragment, "rightFragmentB5W");
        transaction.add(R.id.frag_detail, t5Fragment, "rightFragmentB5T");
        transaction.add(R.id.frag_detail, j5Fragment, "rightFragmentB5J");
        transaction.add(R.id.frag_detail, c5Fragment, "rightFragmentB5C");
        transaction.add(R.id.frag_detail, c7Fragment, "rightFragmentB7C");
        transaction.add(R.id.frag_detail, j7Fragment, "rightFragmentB7J");
        transaction.add(R.id.frag_detail, h7Fragment, "rightFragmentB7H");
        transaction.add(R.id.frag_detail, a7Fragment, "rightFragmentB7A");
        transaction.add(R.id.frag_detail, b7Fragment, "rightFragmentB7B");

        // All eleven detail fragments share frag_detail, and each one is hidden at start.
        // Only showDeviceFragment later shows one of them.
        transaction.hide(w5Fragment).hide(t5Fragment).hide(l2Fragment).hide(l3Fragment).hide(j5Fragment).hide(c5Fragment)
                .hide(c7Fragment).hide(h7Fragment).hide(a7Fragment).hide(j7Fragment).hide(b7Fragment);
        transaction.commit();
    }


    /**
     * Must run after initFragments because it calls into the fragments that method creates. Every
     * detail fragment and the left fragment get a MainActivityCallback, each through its own
     * setter name, so any of them can ask the main fragment to start its carousel.
     */
    private void setupCallbacks() {
        // Selection from the left list: onEmpty does nothing, and a selected device is shown and
        // asked for its weather.
        leftFragment.setWholeDataListener(new WholeDataListener() {
            @Override
            public void onEmpty() {

            }


            @Override
            public void onDeviceSelected(WholeData wholeData) {
                // Entries without data are skipped, so showDeviceFragment only receives data whose
                // getData() is non-null.
                if (wholeData != null && wholeData.getData() != null) {
                    hasInitialDevice = true;
                    showDeviceFragment(wholeData);

                    // Requests weather for the selected MAC; the reply comes back through
                    // onWeatherChanged, which routes it by device type.
                    deviceManager.sendWeather(wholeData.getData().getDeviceMac());
                }
            }


        });
        l2Fragment.setCallback(new MainActivityCallback());
        l3Fragment.setKeyHandler(new MainActivityCallback());
        c5Fragment.setScrollStopListener(new MainActivityCallback());
        j5Fragment.setScrollStopListener(new MainActivityCallback());
        t5Fragment.setKeyCallback(new MainActivityCallback());
        w5Fragment.setKeyCallback(new MainActivityCallback());
        c7Fragment.setCallback(new MainActivityCallback());
        j7Fragment.setKeyListener(new MainActivityCallback());
        h7Fragment.setCallback(new MainActivityCallback());
        a7Fragment.setCallback(new MainActivityCallback());
        b7Fragment.setEventCallback(new MainActivityCallback());

        leftFragment.setBackListener(new MainActivityCallback());

    }


    /**
     * Starts the date/time loop unless one is alive. onHello calls this, possibly more than once,
     * and an alive thread is kept, so only one loop runs at a time.
     */
    final void startRequestThread() {
        if (requestThread == null || requestThread.getState() == Thread.State.TERMINATED) {
            // 已结束的线程不能再次启动，需重新创建
            createRequestThread();
            requestThread.start();
            Logger.debug("airmon: 开始请求日期时间。。。。。。。。。。。。");
        }
    }


    /**
     * Builds, but does not start, a thread that sends a date/time request and then sleeps 30 s,
     * for as long as running is true. running is never set back to true, so a thread created after
     * onDestroy exits at once.
     */
    private void createRequestThread() {
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    deviceManager.sendCurrentDateTime();
                    // Because the sleep comes after the send, running is checked again only every
                    // 30 s. After onDestroy the thread ends within that time without sending
                    // again.
                    SystemClock.sleep(30_000);
                }
            }
        });
    }

    /**
     * Collects the MACs of the list that matches the login mode, the manual list for MAC login and
     * the normal list otherwise, and sends them in one offline-data request. An empty list still
     * sends an empty request.
     */
    final void refreshDeviceList() {
        List<Device> devices = AppPreferences.isLoginByMac(getActivity()) ? dataManager.getManualDeviceList() : dataManager.getDeviceList();
        List<String> deviceIds = new ArrayList<>();
        for (Device dev : devices) {
            deviceIds.add(dev.getDeviceMac());
        }
        deviceManager.sendOfflineData(deviceIds);
    }


    /**
     * Builds and shows the update dialog from the version record in dataManager, starts the 10 s
     * countdown and wires its buttons. It rebuilds the dialog and reassigns the widget fields on
     * every call; onVersionChanged calls it only while firstLoad is true.
     */
    final void showUpdateDialog() {
        updateDialog = new Dialog(getActivity(), R.style.dialog_around_translucent);
        View updateView = LayoutInflater.from(getActivity()).inflate(R.layout.device_update, null);
        TextView versionName = updateView.findViewById(R.id.UpdateDialogT3);
        TextView updateDetails = updateView.findViewById(R.id.UpdateDialogT4);
        updateProgressBar = updateView.findViewById(R.id.progressBar);
        downloadButton = updateView.findViewById(R.id.downLoadBtn);
        nowUpdateButton = updateView.findViewById(R.id.nowupdate);
        waitUpdateButton = updateView.findViewById(R.id.waitupdate);
        updateDialog.setContentView(updateView);
        // Sizes the window to 56% of the display height and 60% of its width. On a display 1920
        // wide and 1080 high, that gives 604 px high after truncation and 1152 px wide.
        Display display = updateDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
        params.height = (int) (display.getHeight() * 0.56);
        params.width = (int) (display.getWidth() * 0.6);
        updateDialog.getWindow().setAttributes(params);


        // Resets the count before the first tick, so any later dialog starts again from 10.
        countdown = 10;
        handler.sendEmptyMessage(12);
        versionName.setText("正在查询中...");
        // The download button and bar stay hidden until the user chooses to update now.
        downloadButton.setVisibility(View.GONE);
        updateProgressBar.setVisibility(View.GONE);
        // Set update version info
        versionName.setText("版本号: V" + dataManager.getVersion().getVerNo());
        updateDetails.setText(dataManager.getVersion().getVerContent());
        // Update now: stops the countdown so the dialog stays open, swaps the two choice buttons
        // for the download button and bar, then clicks download in code, so the download starts
        // through the same listener as a manual click.
        nowUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(12, null);
                nowUpdateButton.setVisibility(View.GONE);
                waitUpdateButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                updateProgressBar.setVisibility(View.VISIBLE);
                downloadButton.callOnClick();
            }
        });
        // Later: closes the dialog without removing countdown ticks that are still queued.
        waitUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        // Sends message 4 to start the download and disables the button so a second click cannot
        // start another; message 5 enables it again for installing.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handler.sendEmptyMessage(4);
                downloadButton.setClickable(false);

            }
        });


        updateDialog.show();
    }


    /**
     * Gives the outdoor device's data to all eleven detail fragments, shown or hidden.
     */
    private void updateFragments(WholeData wholeData) {
        w5Fragment.onOutdoorDataChanged(wholeData);
        t5Fragment.onOutdoorDataChanged(wholeData);
        j5Fragment.onOutdoorDataChanged(wholeData);
        c5Fragment.onOutdoorDataChanged(wholeData);
        l2Fragment.onOutdoorDataChanged(wholeData);
        l3Fragment.onOutdoorDataChanged(wholeData);
        h7Fragment.onOutdoorDataChanged(wholeData);
        c7Fragment.onOutdoorDataChanged(wholeData);
        j7Fragment.onOutdoorDataChanged(wholeData);
        a7Fragment.onOutdoorDataChanged(wholeData);
        b7Fragment.onOutdoorDataChanged(wholeData);
    }


    /**
     * Routes a weather record to the one fragment for the device type, using the same type groups
     * as showDeviceFragment. A type that matches no case drops the record.
     */
    private void dispatchWeather(String devType, Weather weather, String deviceId) {
        switch (devType) {
            // B5S with Weather
            case "C5":
            case "B5S":
            case "B5W":
            case "B3_L1":
                w5Fragment.onWeatherChanged(weather);
                break;

            // B5C with Weather
            case "B5C":
            case "B3_L4":
            case "C51C":
                c5Fragment.onWeatherChanged(weather);
                break;

            // B5T with Weather
            case "B5T":
                t5Fragment.onWeatherChanged(weather);
                break;

            // B5J with Weather
            case "B5J":
                j5Fragment.onWeatherChanged(weather);
                break;

            // B3L2 with Weather
            case "B3_L2":
            case "B3R_L2":
            case "B7W":
            case "X3S_S":
                l2Fragment.onWeatherChanged(weather);
                break;

            // B3L3 with Weather
            case "B3_L3":
            case "B3R_L3":
            case "X4":
            case "X3S":
                l3Fragment.onWeatherChanged(weather);
                break;

            // B7H with Weather
            case "B7H":
                h7Fragment.onWeatherChanged(weather);
                break;

            // B7C with Weather
            case "B7C":
            case "X3S_C":
                c7Fragment.onWeatherChanged(weather);
                break;

            // B7J with Weather
            case "B7J":
                j7Fragment.onWeatherChanged(weather);
                break;

            // B7A with Weather
            case "B7A":
                a7Fragment.onWeatherChanged(weather);
                break;

            // B7B with Weather
            case "B7B":
                b7Fragment.onWeatherChanged(weather);
                break;
        }
    }


    /**
     * Shows the fragment for the device's type, hides the other ten and passes the data to the
     * shown one, then reapplies ad visibility 2 s later. It is called for a list selection and for
     * online-data updates of the last clicked device; null data returns at once.
     */
    private void showDeviceFragment(WholeData wholeData) {
        if (wholeData == null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // These two fields steer the history messages and refreshChart, so they change on every
        // call, even when the type matches no case.
        deviceMac = wholeData.getData().getDeviceMac();
        deviceType = wholeData.getData().getDeviceType();
        // B7B devices are stored and shown as B7A, so a7Fragment serves both types.
        if (deviceType.equals("B7B")) {
            deviceType = "B7A";
        }
        // Each branch shows one fragment and hides the other ten in a single transaction.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, where a plain commit would throw.
        switch (deviceType) {
            case "C5":
            case "B5S":
            case "B5W":
            case "B3_L1":
                // Unlike the other branches, this one neither reads nor clears hasInitialDevice.
                transaction.show(w5Fragment).hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(l2Fragment).hide(l3Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                w5Fragment.onDataChanged(wholeData);
                break;
            case "B5C":
            case "B3_L4":
            case "C51C":
                transaction.show(c5Fragment)
                        .hide(w5Fragment).hide(j5Fragment).hide(t5Fragment)
                        .hide(l2Fragment).hide(l3Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                c5Fragment.onDataChanged(wholeData);
                // After a list selection the fragment's PM radio button is checked once and the
                // flag is cleared, so later data updates for the same device keep the user's radio
                // choice.
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    c5Fragment.pmRadio.setChecked(true);
                }
                break;
            case "B5T":
                transaction.show(t5Fragment)
                        .hide(w5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(l2Fragment).hide(l3Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                t5Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    t5Fragment.rbPm.setChecked(true);
                }
                break;
            case "B5J":
                transaction.show(j5Fragment)
                        .hide(w5Fragment).hide(t5Fragment).hide(c5Fragment)
                        .hide(l2Fragment).hide(l3Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                j5Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    j5Fragment.pmRadio.setChecked(true);
                }
                break;
            case "B3_L2":
            case "B3R_L2":
            case "B7W":
            case "X3S_S":
                transaction.show(l2Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(w5Fragment).hide(l3Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                l2Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    l2Fragment.pmRadio.setChecked(true);
                }
                break;

            case "B3_L3":
            case "B3R_L3":
            case "X4":
            case "X3S":
                transaction.show(l3Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(l2Fragment).hide(w5Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                l3Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    l3Fragment.b_rb_pm.setChecked(true);
                }
                break;

            case "B7H":
                transaction.show(h7Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(w5Fragment).hide(l3Fragment).hide(l2Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                h7Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    // This fragment's default selection is paRadio rather than a PM button.
                    h7Fragment.paRadio.setChecked(true);
                }
                break;

            case "B7C":
            case "X3S_C":
                transaction.show(c7Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(w5Fragment).hide(l3Fragment).hide(l2Fragment).hide(h7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                c7Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    c7Fragment.pmRadio.setChecked(true);
                }
                break;

            case "B7J":
                transaction.show(j7Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(w5Fragment).hide(l3Fragment).hide(l2Fragment).hide(h7Fragment).hide(c7Fragment).hide(a7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                j7Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    j7Fragment.rbPm.setChecked(true);
                }
                break;

            case "B7A":
                transaction.show(a7Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(w5Fragment).hide(l3Fragment).hide(l2Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(b7Fragment).commitAllowingStateLoss();
                a7Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    a7Fragment.pmRadio.setChecked(true);
                }
                break;

            case "B7B":
                transaction.show(b7Fragment)
                        .hide(t5Fragment).hide(j5Fragment).hide(c5Fragment)
                        .hide(w5Fragment).hide(l3Fragment).hide(l2Fragment).hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).commitAllowingStateLoss();
                b7Fragment.onDataChanged(wholeData);
                if (hasInitialDevice) {
                    hasInitialDevice = false;
                    b7Fragment.radioPm.setChecked(true);
                }
                break;

        }

        // Reapplies the news setting 2 s after every call, including calls whose type matched no
        // case.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdVisibility();
            }
        }, 2_000);
    }


    /**
     * 处理 Media 列表：筛选出视频和文件地址交给 AdFileManager，
     * 外部存储已挂载时再按 AdFileManager 给出的列表下载媒体文件。
     *
     * @param mediaList 输入的 Media 列表，包含媒体文件的路径、MD5、文件名等信息
     */
    private void processMedia(List<Media> mediaList) {

        List<String> urlsVideos = new ArrayList<>(); // 创建一个用于存储视频地址的列表
        List<String> urlImages = new ArrayList<>(); // 创建一个用于存储图片地址的列表
        List<String> urlFiles = new ArrayList<>(); // 创建一个用于存储文件地址的列表

        // 循环遍历每个Media对象
        for (int i = 0; i < mediaList.size(); i++) {
            Media mediaObj = mediaList.get(i);
            String pathUrl = mediaObj.getPathUrl();
            String mimeType = mediaObj.getMIMEType();
            String md5 = mediaObj.getMD5Str(); // 获取MD5字符串
            String fileName = mediaObj.getFName(); // 获取文件名
            String fileType = mediaObj.getFileType(); // 获取 fileType 值
            String appPosition = mediaObj.getAppPosition(); // 获取 appPosition 值
            String appType = mediaObj.getAppType(); // 获取 appType 值
            String isShow = mediaObj.getIsShow(); // 获取 isShow 值

            // Sorting keys on appType, appPosition and fileType. An entry with appType "0",
            // position "0" and fileType "1" but isShow other than "1" is dropped here and does not
            // reach the final branch.
            if ("0".equals(appType) && "0".equals(appPosition) && "1".equals(fileType)) {
                // appPosition 为 0 且 fileType 为 1：isShow 为 1 时记为图片地址
                if ("1".equals(isShow)) {
                    urlImages.add(pathUrl);
                }
            } else if ("0".equals(appType) && "1".equals(appPosition) && "0".equals(fileType)) {
                // appPosition 为 1 且 fileType 为 0：视频地址
                Logger.debug("airmon: ====urls_videos:" + pathUrl);
                // Builds one record from four parts joined by two spaces: pathUrl with every
                // occurrence of fileName removed, fileName, the upper-cased MD5 and isShow. Path
                // "/media/clip.mp4", name "clip.mp4", MD5 "ab12" and isShow "1" give "/media/
                // clip.mp4  AB12  1".
                String videoInfo = pathUrl.replace(fileName, "") + "  " + fileName + "  " + md5.toUpperCase() + "  " + isShow;
                urlsVideos.add(videoInfo);
            }
            else if ("0".equals(appType) && "1".equals(appPosition) && "1".equals(fileType)) {
                String videoInfo = pathUrl.replace(fileName, "") + "  " + fileName + "  " + md5.toUpperCase() + "  " + isShow;
                urlFiles.add(videoInfo);
            } else {
                // Every other entry counts as an image only if its MIME type is exactly ".jpg",
                // ".jpeg" or ".png", leading dot included.
                if (".jpg".equals(mimeType) || ".jpeg".equals(mimeType) || ".png".equals(mimeType)) {
                    urlImages.add(pathUrl);
                }
            }
        }

        // 将筛选出的视频地址存储到 AdFileManager
        AdFileManager.setPrimaryList(urlsVideos);

        // Both lists are handed over before the storage check, so AdFileManager receives them even
        // when storage is not mounted.
        AdFileManager.setSecondaryList(urlFiles);
        // Downloads happen only while external storage is mounted; otherwise the method ends after
        // updating the two lists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查外部存储是否已挂载
            List<String> mFilePathList = new ArrayList<>(); // 创建一个用于存储文件路径的列表
            List<String> mFileNameList = new ArrayList<>(); // 创建一个用于存储文件名的列表
            List<String> mFileMd5List = new ArrayList<>(); // 创建一个用于存储MD5字符串的列表
            ArrayList<String> mFileMimeTypeList = new ArrayList<>(); // 创建一个用于存储文件类型的列表
            ArrayList<String> mFileIsShowList = new ArrayList<>(); // 创建一个用于存储文件显示状态的列表

            // The five lists start empty and the loop below reads whatever loadAdLists puts in
            // them. The path, name and MD5 lists are read at the same index, so they must be the
            // same length.
            AdFileManager.loadAdLists(mFilePathList, mFileNameList, mFileMd5List, mFileMimeTypeList, mFileIsShowList); // 获取文件路径列表、文件名列表和MD5列表
            // The try wraps the whole loop, so an exception on one file ends the loop and the
            // remaining files are not attempted in this call.
            try {
                // 下载媒体文件
                for (int i = 0; i < mFilePathList.size(); i++) {
                    // Each download gets the path with the name appended and that file's MD5, but
                    // the whole isShow and MIME lists rather than single entries.
                    MediaHelper.downloadMedia(mFilePathList.get(i) + mFileNameList.get(i), mFileMd5List.get(i), mFileIsShowList,mFileMimeTypeList);
                }
            } catch (Exception e) {
                e.printStackTrace(); // 打印异常
            }
        }
    }


    /**
     * Shows the bottom strip and starts the marquee when the stored news setting equals the
     * literal checked here. Any other value, null included, hides the strip and stops the marquee.
     */
    public void updateAdVisibility() {
        // 获取广告开关状态
        String newsSwitch = AppPreferences.getNews(getActivity());
        // 如果广告开关打开
        if ("开".equals(newsSwitch)) {
            // 显示底部布局
            bottomLayout.setVisibility(View.VISIBLE);
            // 显示跑马灯新闻
            MarqueeView.showScroll(getActivity());
        } else {
            // 隐藏底部布局
            bottomLayout.setVisibility(View.GONE);
            MarqueeView.stopScroll();
        }
    }

    /**
     * Only toggles the strip; unlike updateAdVisibility it neither starts nor stops the marquee.
     */
    public void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * This method and the two after it only forward to leftFragment, which exists once
     * onActivityCreated has run.
     */
    public void hideLeftLayout() {
        leftFragment.hideLeftLayout();
    }

    public void showLeftLayout() {
        leftFragment.showLeftLayout();
    }

    public void requestListFocus() {
        leftFragment.requestListFocus();
    }

    /**
     * Only logs; media is not processed on this path.
     */
    @Override
    public void onNoPermissionNeeded() {
        Log.e("TAG", "sdfaaaaaaaa----------77");

    }

    /**
     * Inflates the layout and takes the singletons. The child fragments are added later, in
     * onActivityCreated, once the activity's fragment manager is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_devicelist_none_ad, container, false);
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        permissionHelper = com.fastaccess.permission.base.PermissionFragmentHelper.getInstance(this);// 创建权限助手
        // dataManager must already be set before the listener is added in onActivityCreated; this is
        // where it is assigned.
        deviceManager = CommandDispatcher.getInstance();
        dataManager = DeviceDataStore.getInstance();
        return rootView;
    }

    /**
     * Forwards the system result to the helper, which then calls one of this fragment's
     * OnPermissionCallback methods.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        Log.e("TAG", "sdfaaaaaaaa----------11");

        permissionHelper.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    /**
     * Sets the visibility of the left list and gives it the new devices. deviceList must not be
     * null because its size is read first. Detail fragments are only ever hidden here; a non-empty
     * list shows none of them.
     */
    public void updateDeviceList(List<Device> deviceList) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With an empty list every fragment, including the left one, is hidden. Otherwise
        // only the left fragment is shown. The left list receives the new devices in both
        // cases.
        if (deviceList.size() == 0) {
            transaction.hide(w5Fragment).hide(t5Fragment).hide(l2Fragment).hide(l3Fragment).hide(j5Fragment).hide(c5Fragment)
                    .hide(h7Fragment).hide(c7Fragment).hide(j7Fragment).hide(a7Fragment).hide(b7Fragment).hide(leftFragment);
            transaction.commit();
        } else {
            transaction.show(leftFragment);
            transaction.commit();
        }

        // The list reaches leftFragment after the commit is scheduled; commit runs asynchronously,
        // so the visibility change may be applied after this call.
        leftFragment.updateDeviceList(deviceList);
    }

    /**
     * Only the first granted permission is compared; a storage grant there processes the mediaList
     * saved by onMimesChanged.
     */
    @Override
    public void onPermissionGranted(String[] permsArray) {
        Log.e("TAG", "sdfaaaaaaaa----------22");

        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permsArray[0])) {
            processMedia(mediaList);
        }
    }


    /**
     * Joins the text of every notice with appType "0" and fileType "2" into one marquee line. A
     * run of spaces follows each match unless that match is the last element of the whole list, so
     * a match followed only by non-matching notices still gets a trailing separator.
     */
    public void showNotices(List<Notice> notices) {
        StringBuffer sb = new StringBuffer();
        if (notices != null && notices.size() > 0) {
            for (int k = 0; k < notices.size(); k++) {
                String appType = notices.get(k).getAppType();
                String fileType = notices.get(k).getFileType();
                if ("0".equals(appType) && "2".equals(fileType)) {
                    noticeText = notices.get(k).getTextContent();
                    sb.append(noticeText);
                    if (k < notices.size() - 1) {
                        sb.append("                                                   ");
                    }
                }
            }
            // If notices exist but none match, nothing changes and the marquee keeps its old text.
            if (sb.length() > 0) {
                // On first use the marquee is created, detached from any earlier parent (a view
                // can have only one parent) and added to the bottom strip.
                if (bottomMessageView == null) {
                    bottomMessageView = MarqueeView.getInstance(getActivity());
                    bottomMessageView.setZOrderOnTop(true);
                    if (bottomMessageView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) bottomMessageView.getParent()).removeView(bottomMessageView);
                    }
                    bottomLayout.addView(bottomMessageView);
                }
                // prepareScroll follows every text change, including the empty text set further
                // down.
                bottomMessageView.setBottomMessage(sb.substring(0, sb.length()));
                bottomMessageView.prepareScroll();
            }
        } else {
            // With no notices, the text of an existing marquee is cleared; if no marquee was ever
            // created there is nothing to clear.
            if (bottomMessageView != null) {
                bottomMessageView.setBottomMessage("");
                bottomMessageView.prepareScroll();
            }
        }
    }

    @Override
    public void onPermissionDeclined(String[] permsArray) {
        Log.e("TAG", "sdfaaaaaaaa----------33");

    }

    /**
     * Draws chartValues, chartLabels and outdoorValues on the graph of the fragment for dtype,
     * with a top value and step taken from the maxima. It must run after a history reply has
     * filled chartValues, because Collections.max throws on an empty list. A type that matches no
     * case draws nothing.
     */
    public void refreshChart(String dtype) {
        float chartMax = Collections.max(chartValues);
        float outMax;
        // outMax is 0 when the outdoor series is empty, as it is for every metric except PM2.5.
        if (outdoorValues.size() > 0) {
            outMax = Collections.max(outdoorValues);
        } else {
            outMax = 0.0f;
        }
        Log.e("TfG", "type---" + dtype);
        // The type groups match showDeviceFragment and dispatchWeather, so each chart goes to the
        // fragment shown for that type.
        switch (dtype) {
            case "C5":
            case "B5S":
            case "B5W":
            case "B3_L1":
                // Scale rules. If both maxima are 0, a fixed top of 4 with step 1 is used.
                // Otherwise the larger maximum is the top and the step is a quarter of it, e.g.
                // indoor max 80 and outdoor 30 give top 80 and step 20; equal maxima share the top.
                if (chartMax == 0.0f && outMax == 0.0f) {
                    w5Fragment.lineGraph.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    w5Fragment.lineGraph.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    w5Fragment.lineGraph.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                // Switching to GONE and back to VISIBLE changes the view's visibility twice, which
                // makes it request a new layout and redraw with the data just set.
                w5Fragment.lineGraph.setVisibility(View.GONE);
                w5Fragment.lineGraph.setVisibility(View.VISIBLE);
                break;
            case "B5C":
            case "B3_L4":
            case "C51C":
                if (chartMax == 0.0f && outMax == 0.0f) {
                    c5Fragment.lineGraphicView.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    c5Fragment.lineGraphicView.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    c5Fragment.lineGraphicView.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                c5Fragment.lineGraphicView.setVisibility(View.GONE);
                c5Fragment.lineGraphicView.setVisibility(View.VISIBLE);

                break;
            case "B5T":

                if (chartMax == 0.0f && outMax == 0.0f) {
                    t5Fragment.lineGraph.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    t5Fragment.lineGraph.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    t5Fragment.lineGraph.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                t5Fragment.lineGraph.setVisibility(View.GONE);
                t5Fragment.lineGraph.setVisibility(View.VISIBLE);
                break;
            case "B5J":
                // This type falls back to the fixed 4 and 1 whenever both maxima are below 1, not
                // only when they are 0. An indoor max of 0.5 with no outdoor series gives top 4
                // here, while the other types use top 0.5 and step 0.125.
                if (chartMax < 1.0f && outMax < 1.0F) {
                    j5Fragment.lineGraphicView.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    j5Fragment.lineGraphicView.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    j5Fragment.lineGraphicView.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                j5Fragment.lineGraphicView.setVisibility(View.GONE);
                j5Fragment.lineGraphicView.setVisibility(View.VISIBLE);
                break;
            case "B3_L2":
            case "B3R_L2":
            case "B7W":
            case "X3S_S":

                if (chartMax == 0.0f && outMax == 0.0f) {
                    l2Fragment.lineGraphicView.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    l2Fragment.lineGraphicView.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    l2Fragment.lineGraphicView.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }

                l2Fragment.lineGraphicView.setVisibility(View.GONE);
                l2Fragment.lineGraphicView.setVisibility(View.VISIBLE);
                break;
            case "B3_L3":
            case "B3R_L3":
            case "X4":
            case "X3S":
                if (chartMax == 0.0f && outMax == 0.0f) {
                    l3Fragment.b_lineGraphic.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    l3Fragment.b_lineGraphic.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    l3Fragment.b_lineGraphic.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                l3Fragment.b_lineGraphic.setVisibility(View.GONE);
                l3Fragment.b_lineGraphic.setVisibility(View.VISIBLE);
                break;

            case "B7H":
                if (chartMax == 0.0f && outMax == 0.0f) {
                    h7Fragment.lineGraph.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    h7Fragment.lineGraph.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    h7Fragment.lineGraph.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                h7Fragment.lineGraph.setVisibility(View.GONE);
                h7Fragment.lineGraph.setVisibility(View.VISIBLE);


                break;

            case "B7C":
            case "X3S_C":
                if (chartMax == 0.0f && outMax == 0.0f) {
                    c7Fragment.lineGraph.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    c7Fragment.lineGraph.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    c7Fragment.lineGraph.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                c7Fragment.lineGraph.setVisibility(View.GONE);
                c7Fragment.lineGraph.setVisibility(View.VISIBLE);
                break;

            case "B7J":
                if (chartMax == 0.0f && outMax == 0.0f) {
                    j7Fragment.lineGraph.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    j7Fragment.lineGraph.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    j7Fragment.lineGraph.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                j7Fragment.lineGraph.setVisibility(View.GONE);
                j7Fragment.lineGraph.setVisibility(View.VISIBLE);
                break;

            case "B7A":
                if (chartMax == 0.0f && outMax == 0.0f) {
                    a7Fragment.lineGraphicView.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    a7Fragment.lineGraphicView.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    a7Fragment.lineGraphicView.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                a7Fragment.lineGraphicView.setVisibility(View.GONE);
                a7Fragment.lineGraphicView.setVisibility(View.VISIBLE);

                break;

            case "B7B":

                if (chartMax == 0.0f && outMax == 0.0f) {
                    b7Fragment.lineGraphic.setData(chartValues, chartLabels, 4.0F, 1.0F, outdoorValues, chartType);
                } else if (chartMax > outMax) {
                    b7Fragment.lineGraphic.setData(chartValues, chartLabels, chartMax, chartMax / 4, outdoorValues, chartType);
                } else {
                    b7Fragment.lineGraphic.setData(chartValues, chartLabels, outMax, outMax / 4, outdoorValues, chartType);
                }
                b7Fragment.lineGraphic.setVisibility(View.GONE);
                b7Fragment.lineGraphic.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Storage is already granted, so the saved media list is processed at once.
     */
    @Override
    public void onPermissionPreGranted(String perm) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)) {
            processMedia(mediaList);
        }
        Log.e("TAG", "sdfaaaaaaaa----------44");

    }

    /**
     * Only logs; no explanation is shown.
     */
    @Override
    public void onPermissionNeedExplanation(String permName) {
        Log.e("TAG", "sdfaaaaaaaa----------55");

    }

    /**
     * Builds the chart lists, the fragment manager, the children and their callbacks, then
     * publishes the handler and registers the store listener. The order matters: the handler's
     * history cases need the lists, initFragments needs fragmentManager, setupCallbacks needs the
     * fragments, and store events call into all of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* 图表数据列表 */
        chartLabels = new ArrayList<String>();
        chartValues = new ArrayList<Float>();
        outdoorValues = new ArrayList<Float>();
        tvocValues = new ArrayList<Float>();

        indoorPm25Values = new ArrayList<Integer>();

        outdoorPm25Values = new ArrayList<Integer>();
        tempValues = new ArrayList<Float>();
        humiValues = new ArrayList<Float>();
        co2Values = new ArrayList<Float>();
        hourValues = new ArrayList<Integer>();
        paValues = new ArrayList<Float>();
        monthValues = new ArrayList<Integer>();
        dayValues = new ArrayList<Integer>();

        fragmentManager = getActivity().getSupportFragmentManager();
        initFragments();
        setupCallbacks();

        // Publishes this handler through the HandlerHolder singleton; the detail fragments already
        // received it in initFragments.
        HandlerHolder.getInstance().setHandler(handler);

        /* Data Change Listener for Devices Handling */
        dataManager.addListener(storeListener = dataManager.new DataListener() {
            // The store's hello event starts the time loop, requests both device lists, media and
            // notices, asks for outdoor weather, requests the version 7 s later and starts the 15
            // s prompt timeout.
            @Override
            public void onHello() {
                super.onHello();
                startRequestThread();

                deviceManager.sendDeviceList();
                deviceManager.sendMimes();
                deviceManager.sendNotice();
                deviceManager.sendManualDeviceList();

                // The outdoor weather request is keyed by the city and district ids stored in
                // preferences.
                String cityId = AppPreferences.getOutAddressCityId(getActivity());
                String distId = AppPreferences.getOutAddressDistId(getActivity());
                TcpClient.getInstance().sendOutDoorWeather(cityId, distId);
                // The version request waits 7 s and the timeout fires at 15 s, so a version reply
                // has about 8 s to arrive and still open the update dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceManager.sendUpdateVersion();
                    }
                }, 7_000);

                // 15秒内未收到版本信息，则不再弹出更新提示
                handler.sendEmptyMessageDelayed(3, 15_000);
            }

            // Copies the version record into AppInfo on every reply. Only the first reply, and
            // only before message 3 has fired, can open the dialog: with the request at 7 s and
            // the timeout at 15 s, a reply at 10 s compares versions, while one at 16 s does not.
            @Override
            public void onVersionChanged() {
                super.onVersionChanged();
                // Drops the pending timeout so that the first reply can still show the prompt.
                // Copies the version record's fields into AppInfo; AppInfo.latestVersion (the version
                // number) is what the comparison below uses.
                handler.removeMessages(3);
                AppInfo.apkUrl = dataManager.getVersion().getPathUrl();
                AppInfo.apkMd5 = dataManager.getVersion().getMD5Str();
                AppInfo.latestVersion = dataManager.getVersion().getVerNo();
                AppInfo.versionContent = dataManager.getVersion().getVerContent();

                if (firstLoad) {
                    firstLoad = false;
                    // 检测是应用程序是否有新版本，有的话弹出提示
                    boolean newVersion = VersionUtils.isNewerVersion(AppInfo.latestVersion, AppInfo.getVersionName());
                    if (newVersion) {
                        showUpdateDialog();
                    }
                }
            }

            // Acts only under MAC login. If a checked-device string is stored, only devices whose
            // MAC occurs in it as a substring are listed; if none is stored, every manual device
            // is listed. Offline data is then requested for the whole manual list, not only for
            // the devices listed.
            @Override
            public void onManualListChanged() {
                super.onManualListChanged();
                if (AppPreferences.isLoginByMac(getActivity())) {
                    List<Device> devices = dataManager.getManualDeviceList();
                    String myDevices = AppPreferences.getCheckedListMy(getActivity());
                    List<Device> validDevices = new ArrayList<>();
                    if (AppPreferences.getCheckedListMy(getActivity()) != null) {
                        for (int i = 0; i < devices.size(); i++) {
                            if (myDevices.contains(devices.get(i).getDeviceMac())) {
                                validDevices.add(devices.get(i));
                            }
                        }
                        leftFragment.updateDeviceList(validDevices);
                    } else {
                        leftFragment.updateDeviceList(devices);
                    }
                    refreshDeviceList();
                }
            }

            // Mirror of onManualListChanged for normal login, using the normal device list; here
            // the offline-data request is sent before the left list is updated.
            @Override
            public void onDeviceListChanged() {
                super.onDeviceListChanged();
                if (!AppPreferences.isLoginByMac(getActivity())) {
                    List<Device> devices = dataManager.getDeviceList();
                    String myDevices = AppPreferences.getCheckedListMy(getActivity());
                    List<Device> validDevices = new ArrayList<>();
                    refreshDeviceList();
                    if (AppPreferences.getCheckedListMy(getActivity()) != null) {
                        for (int i = 0; i < devices.size(); i++) {
                            if (myDevices.contains(devices.get(i).getDeviceMac())) {
                                validDevices.add(devices.get(i));
                            }
                        }
                        leftFragment.updateDeviceList(validDevices);
                    } else {
                        leftFragment.updateDeviceList(devices);
                    }
                }
            }

            // New history makes the left list reselect its current entry.
            @Override
            public void onDeviceHistoryChanged() {
                super.onDeviceHistoryChanged();
                leftFragment.reselectCurrent();
            }

            // Passes the store's notices, which may be null or empty, to showNotices.
            @Override
            public void onNoticesChanged() {
                super.onNoticesChanged();
                List<Notice> notices = dataManager.getNotices();
                showNotices(notices);
            }

            // Saves the media list and shows the app title through MainActivity's main fragment,
            // then processes the media once writing to external storage is allowed.
            @Override
            public void onMimesChanged() {
                super.onMimesChanged();

                mediaList = dataManager.getMimes().getAppMIME();
                String appTitle = dataManager.getMimes().getAppTitle();
                ((MainActivity) getActivity()).mainFragment.showAdText(appTitle);

                // Before Android 6.0 storage access is granted at install, so no runtime check is
                // needed. From 6.0 on, a denial leads to a request whose result arrives in the
                // permission callbacks.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    processMedia(mediaList);
                } else {
                    boolean denied = new PermissionChecker(getActivity()).isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Log.e("TAG", "dsafasdfasf===" + denied);
                    if (!denied) {
                        processMedia(mediaList);
                    } else {
                        // 使用权限助手请求存储权限
                        permissionHelper.setForceAccepting(false).request((Object) Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }

                }


            }

            // Handles live data for one device. The device is shown again when it is the last
            // clicked device and isCheckListNull is true, and all fragments get outdoor data when
            // an outdoor source name is stored. Nothing happens if no device was last clicked.
            @Override
            public void onOnlineDataChanged() {
                super.onOnlineDataChanged();
                // This local deviceMac hides the field of the same name; the field is not changed
                // here.
                String deviceMac = dataManager.getOnlineData().getDeviceMac();
                if (AppPreferences.getLastClickedDevice(getActivity()) != null) {
                    if (deviceMac.equals(AppPreferences.getLastClickedDevice(getActivity())) && AppPreferences.isCheckListNull(getActivity())) {
                        showDeviceFragment(dataManager.getWholeData(deviceMac));
                    }
                    if (AppPreferences.getSelectorOutdoorName(getActivity()) != null) {
                        // The outdoor data is looked up by the MAC stored under getAqiOrPm25 and
                        // given to all detail fragments.
                        String outdoorMac = AppPreferences.getAqiOrPm25(getActivity());

                        updateFragments(dataManager.getWholeData(outdoorMac));
                    }
                }

            }

            // Looks up the type of the weather's device in the list for the login mode, maps B7B
            // to B7A as showDeviceFragment does, and hands the weather to dispatchWeather.
            @Override
            public void onWeatherChanged() {
                super.onWeatherChanged();
                Weather weather = dataManager.getWeather();
                String devType;
                if (AppPreferences.isLoginByMac(getActivity())) {
                    devType = dataManager.getManualDeviceType(weather.getDeviceMac());
                } else {
                    devType = dataManager.getDeviceType(weather.getDeviceMac());
                }
                if (devType.equals("B7B")) {
                    devType = "B7A";
                }

                dispatchWeather(devType, weather, weather.getDeviceMac());

            }

            // Gives the date and time held by the store to all eleven detail fragments, shown or
            // hidden.
            @Override
            public void onDateTimeChanged() {
                super.onDateTimeChanged();
                DateAndTime dateAndTime = dataManager.getDateAndTime();
                Logger.warn("dateAndTime=22===" + dateAndTime);
                w5Fragment.onTimeChanged(dateAndTime);
                t5Fragment.onTimeChanged(dateAndTime);
                j5Fragment.onTimeChanged(dateAndTime);
                l2Fragment.onTimeChanged(dateAndTime);
                l3Fragment.onTimeChanged(dateAndTime);
                c5Fragment.onTimeChanged(dateAndTime);
                h7Fragment.onTimeChanged(dateAndTime);
                c7Fragment.onTimeChanged(dateAndTime);

                j7Fragment.onTimeChanged(dateAndTime);
                a7Fragment.onTimeChanged(dateAndTime);


                b7Fragment.onTimeChanged(dateAndTime);


            }

            // Only logs the outdoor weather record.
            @Override
            public void onOutDoorWeatherChanged() {
                super.onOutDoorWeatherChanged();
                Log.e("TAG", "adsffffffffff=====" + dataManager.getOutDoorWeather().toString());

            }
        });

    }


    /**
     * Only logs.
     */
    @Override
    public void onPermissionReallyDeclined(String permName) {
        Log.e("TAG", "sdfaaaaaaaa----------66");

    }


    /**
     * Stops the work this fragment started. The time loop ends after its current sleep. Every
     * queued message and runnable of the handler is dropped, including history retries, countdown
     * ticks, the delayed version request and the delayed ad update. The store listener is removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 将running设置为false，请求线程会退出循环
        running = false;
        handler.removeCallbacksAndMessages(null);
        // The store outlives this fragment, so its listener goes with it.
        DeviceDataStore.getInstance().listeners.remove(storeListener);
    }

    /**
     * Callback the left list reports through; in this fragment only onDeviceSelected does
     * anything, and onEmpty is ignored.
     */
    interface WholeDataListener {
        void onEmpty();

        void onDeviceSelected(WholeData wholeData);
    }


    /* 子页面回调：开始轮播 */
    private class MainActivityCallback implements ScrollStopListener {
        /**
         * Starts the carousel of MainActivity's main fragment. It casts the host activity, so the
         * fragment must be attached to MainActivity whenever a child calls this.
         */
        @Override
        public void onScrollStopped() {
            ((MainActivity) getActivity()).mainFragment.startCarousel();
        }
    }

}
