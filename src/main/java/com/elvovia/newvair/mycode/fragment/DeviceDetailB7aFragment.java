/*
 * Displays one device's latest indoor PM2.5, temperature, humidity, CO2, PA and TVOC readings,
 * each with a level text from AirQualityUtils and a background color from ColorHelper. It also
 * shows an outdoor PM2.5 figure taken from the source stored in AppPreferences. Data arrives
 * through the BaseFragment callbacks, and time, weather and network-icon updates are passed on to
 * MainActivity's mainFragment. Chart reloads are Handler messages whose what code names the
 * metric: they are sent on a tab change, on a new hour, on the first data push and when the shown
 * MAC changes. The last hour and MAC are kept in AppPreferences.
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
import com.elvovia.newvair.mycode.view.ShowPercentView_pm25;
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
 * Shows one device's indoor readings, an outdoor PM2.5 figure, and a radio group that selects
 * which chart message is posted to the handler.
 */
public class DeviceDetailB7aFragment extends BaseFragment {

	/**
	 * One instance colors the level label of all six metrics. It is assigned in onActivityCreated.
	 */
	ColorHelper colorizer;
	/**
	 * MAC from the most recent data push, compared with the stored device name to detect a device
	 * switch.
	 */
	String deviceMac = null;
	/**
	 * Checking this button, directly or through the group, makes RadioCheckListener post chart
	 * message 6.
	 */
	public RadioButton pmRadio;
	/**
	 * Stays true until the first non-null data push, which checks pmRadio once and clears it.
	 */
	private boolean firstLoad = true;
	private View rootView;
	/**
	 * Hour from the latest onTimeChanged, parsed from DateAndTime.getHour.
	 */
	private int lastHour;
	/**
	 * Given to every RemoteKeyListener. Only the value held when onActivityCreated runs reaches
	 * them.
	 */
	private ScrollStopListener callback;
	/**
	 * Receives every chart message. It is set by the Handler constructor, or taken from
	 * HandlerHolder after the system recreates the fragment.
	 */
	private Handler handler;

	/**
	 * Labels that are visible only while the PM2.5 tab is selected and set to GONE for every other
	 * tab.
	 */
	private TextView outdoorText, backgroundText, titleText, indoorText;
	/** 折线图控件 */
	public LineGraphicView lineGraphicView;
	private RadioGroup radioGroup;


	/**
	 * Supplies the device lists and the per-MAC WholeData used for the outdoor figure.
	 */
	private DeviceDataStore deviceManager;
	private CommandDispatcher dataManager;

	/**
	 * Used when the system recreates the fragment, so handler stays null until onActivityCreated
	 * fills it.
	 */
	public DeviceDetailB7aFragment() {
		super();
	}

	/**
	 * The handler is kept only in a field and is not saved, so it is lost when the system rebuilds
	 * the fragment.
	 */
	@SuppressLint("ValidFragment")
	public DeviceDetailB7aFragment(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log("airapp: ========RightFragmentB3L3======================onCreateView========");
		// attachToRoot is false because the container adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_devicedetail_b7a,
				container, false);
		// Both stores are shared singletons fetched per view creation.
		dataManager = CommandDispatcher.getInstance();
		deviceManager = DeviceDataStore.getInstance();
		initViews();
		return rootView;
	}

	/**
	 * Each view is looked up once per onCreateView. All later callbacks use these fields, so no
	 * data may arrive before the view exists.
	 */
	private void initViews() {
		// ========================view====================================

		pm25PercentView = (ShowPercentView_pm25) rootView
				.findViewById(R.id.myshowPercentview);
		outdoorPm25Text = (TextView) rootView.findViewById(R.id.out_tv);
		pm25Text = (TextView) rootView.findViewById(R.id.pm25_tv);
		macText = (TextView) rootView.findViewById(R.id.mac_tv);
		co2NumText = (TextView) rootView.findViewById(R.id.co2_num);
		co2Text = (TextView) rootView.findViewById(R.id.co2_tv);
		tvocNumText = (TextView) rootView.findViewById(R.id.tvoc_num);
		tvocText = (TextView) rootView.findViewById(R.id.tvoc_tv);
		paNumText = (TextView) rootView.findViewById(R.id.pa_num);
		paText = (TextView) rootView.findViewById(R.id.pa_tv);
		temperatureNumText = (TextView) rootView.findViewById(R.id.wendu_num);
		temperatureText = (TextView) rootView.findViewById(R.id.wendu_tv);
		humidityNumText = (TextView) rootView.findViewById(R.id.shidu_num);
		humidityText = (TextView) rootView.findViewById(R.id.shidu_tv);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_fragment);
		pmRadio = (RadioButton) rootView.findViewById(R.id.rb_pm);
		temperatureRadio = (RadioButton) rootView.findViewById(R.id.rb_wendu);
		co2Radio = (RadioButton) rootView.findViewById(R.id.rb_co2);
		paRadio = (RadioButton) rootView.findViewById(R.id.rb_pa);
		tvocRadio = (RadioButton) rootView.findViewById(R.id.rb_tvoc);
		humidityRadio = (RadioButton) rootView.findViewById(R.id.rb_shidu);
		titleText = (TextView) rootView.findViewById(R.id.tv_);
		indoorText = (TextView) rootView.findViewById(R.id.tv_shinei);
		backgroundText = (TextView) rootView.findViewById(R.id.tv_bg);// 背景字体
		outdoorText = (TextView) rootView.findViewById(R.id.tv_shiwai);
		lineGraphicView = (LineGraphicView) rootView
				.findViewById(R.id.line_graphic); // 折线图

	}

	/**
	 * Passes the icon id to MainActivity's mainFragment, so the host activity must be a
	 * MainActivity.
	 */
	@Override
	public void onIndexChanged(int index) {
		super.onIndexChanged(index);
		((MainActivity) getActivity()).mainFragment.setWifiIcon(index);

	}

	/**
	 * Must be called before onActivityCreated, because that is when the value is handed to the key
	 * listeners.
	 */
	public void setCallback(ScrollStopListener callback) {
		this.callback = callback;
	}

	/**
	 * The clock in mainFragment is updated on every call. Only the chart reload below is gated by
	 * the hour and by visibility.
	 */
	@Override
	public void onTimeChanged(DateAndTime time) {
		super.onTimeChanged(time);
		((MainActivity) getActivity()).mainFragment.onTimeUpdated(time);
		lastHour = Integer.valueOf(time.getHour());
		// Comparing against the stored hour makes the chart reload run at most once per new hour.
		// The hour string must parse as an int.
		if (lastHour != AppPreferences.getMyTime(getActivity()) && !isHidden()) {
			// 收到的小时跟记录不一样
			pmRadio.setChecked(false);
			// Unchecking first turns this into a real state change, so the group listener fires
			// and sends message 6 even if PM2.5 was already selected.
			pmRadio.setChecked(true);

			// Example: with 9 stored and getHour returning "10", the chart reloads and 10 is
			// stored, so a later "10" skips the block.
			AppPreferences.setMyTime(getActivity(), lastHour);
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

	/**
	 * Ring view whose percent is the indoor PM2.5 as a whole number.
	 */
	private ShowPercentView_pm25 pm25PercentView;
	/** 室内PM2.5 */
	private TextView pm25Text;
	/** 室外PM2.5 */
	private TextView outdoorPm25Text;
	/** 温度数值 */
	private TextView temperatureNumText;
	/** 温度文本 */
	private TextView temperatureText;
	/** 湿度值 */
	private TextView humidityNumText;
	/** 湿度文本 */
	private TextView humidityText;
	/** CO2数值 */
	private TextView co2NumText;
	/** CO2文本 */
	private TextView co2Text;
	/** PA数值 */
	private TextView paNumText;
	/** PA文本 */
	private TextView paText;
	/** TVOC数值 */
	private TextView tvocNumText;
	/** TVOC文本 */
	private TextView tvocText;
	/** 温度数值控件 */
	private RadioButton temperatureRadio;
	/** co2数值控件 */
	private RadioButton co2Radio;
	/** tvoc数值控件 */
	private RadioButton tvocRadio;
	/** 湿度数值控件 */
	private RadioButton humidityRadio;
	/** PA数值控件 */
	private RadioButton paRadio;

	private TextView macText;
	/**
	 * Latest reading object, the same one data.getData() returns inside onDataChanged.
	 */
	OnlineData onlineData;

	@Override
	public void onDataChanged(WholeData data) {
		super.onDataChanged(data);
		// A push that arrives while detached, or with no data, returns before any view or
		// preference is touched.
		if (data == null || getActivity() == null) {
			return;
		}
		// data.getData() must be non-null here. The MAC is then shown in macText after a fixed
		// prefix.
		deviceMac = data.getData().getDeviceMac();
		Logger.log("airapp: ======" + deviceMac);
		macText.setText("设备MAC:" + deviceMac);
		onlineData = data.getData();
		String msg = null;
		// Any exception here leaves msg as last assigned, so the outdoor figure then falls back to
		// "0".
		try {
			// The stored value is "pm25", "aqi", or a device MAC. For a MAC, that device's indoor
			// PM2.5 is shown as the outdoor figure.
			if ("pm25".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
				// The outdoor figure is the pushed device's own AQI PM2.5 field.
				msg = data.getData().getAQIPM25();
			} else if ("aqi".equals(AppPreferences.getAqiOrPm25(getActivity()))) {
				// The outdoor figure is the pushed device's AQI field.
				msg = data.getData().getAQIData();
			} else {
				List<Device> devices;
				// When logging in by MAC, the manually added list is used; otherwise the account's
				// device list is used.
				if (AppPreferences.isLoginByMac(getActivity())) {
					devices = deviceManager.getManualDeviceList();
				} else {
					devices = deviceManager.getDeviceList();
				}
				// The MAC counts as present if it appears anywhere in the list's string form. If
				// it is absent, the choice reverts to "pm25" and the related selection preferences
				// are cleared.
				if (!devices.toString().contains(
						AppPreferences.getAqiOrPm25(getActivity()))) {
					// no
					msg = data.getData().getAQIPM25();
					// After this reset, the stored source reads "pm25", so later pushes take the
					// first branch directly.
					AppPreferences.setAqiOrPm25(getActivity(), "pm25");
					AppPreferences.setSelectorOutdoorName(getActivity(), null);
					AppPreferences.setExpandablePosition(getActivity(), -1);
				} else {
					// yes
					for (int i = 0; i < devices.size(); i++) {
						// The loop has no break, but every match looks up the same MAC and so
						// gives the same value. If the string form contains the MAC but no entry
						// equals it exactly, msg stays null and 0 is shown.
						if (AppPreferences.getAqiOrPm25(getActivity()).equals(
								devices.get(i).getDeviceMac())) {
							msg = deviceManager.getWholeData(
									AppPreferences.getAqiOrPm25(getActivity())).getData()
									.getPM25();
						}
					}
				}
			}
		} catch (Exception e) {

		}
		// Null, empty, or any text containing "null" is shown as "0".
		if (msg == null || msg.contains("null") || "null".equals(msg)
				|| "".equals(msg)) {
			msg = "0";
		}
		outdoorPm25Text.setText("室外PM2.5: " + msg);

		String pm25String = onlineData.getPM25();
		int pm25;
		// An empty, null or "null"-containing value shows as 0, as the outdoor value does. A
		// decimal counts by its whole part.
		if ("".equals(pm25String) || pm25String == null
				|| pm25String == "" || pm25String.contains("null")) {
			pm25 = 0;
		} else {
			// Example: "35.7" becomes 35.7f and then 35. Text that is not a number throws
			// NumberFormatException here, outside the try, and ends the update.
			pm25 = Float.valueOf(pm25String).intValue();
		}
		pm25PercentView.setPercent(pm25);
		// The level comes from the whole-number value, so 35.7 and 35 get the same level.
		pm25Text.setText(AirQualityUtils.getAqiLevel(pm25));

		// The background is applied to the level label, not to a number view.
		colorizer.setPm25Background(pm25, pm25Text);

		String temperatureS = onlineData.getTemperature();
		float temperature;
		if ("".equals(temperatureS) || temperatureS == null
				|| temperatureS == "") {
			// A null or empty reading counts as 0 and is displayed as "0.0".
			temperature = Float.valueOf(0);
		} else {
			temperature = Float.valueOf(temperatureS);
		}
		// Float concatenation always shows a decimal, for example 23 becomes "23.0".
		temperatureNumText.setText(temperature + "");
		temperatureText.setText(AirQualityUtils.getTemperatureLevel(temperature));
		colorizer.setTemperatureBackground(temperature, temperatureText);

		String humidityS = onlineData.getHumidity();
		float humidity;
		if ("".equals(humidityS) || humidityS == null || humidityS == "") {
			humidity = Float.valueOf(0);
		} else {
			humidity = Float.valueOf(humidityS);
		}
		humidityNumText.setText(humidity + "");
		// Humidity keeps its decimal part when rated by getDrynessLevel.
		humidityText.setText(AirQualityUtils.getDrynessLevel(humidity));
		colorizer.setHumidityBackground(humidity, humidityText);

		String co2S = onlineData.getCO2();
		int co2;
		// CO2 is parsed as an int: "412" works, but "412.5" throws NumberFormatException.
		if ("".equals(co2S) || co2S == null || co2S == "") {
			co2 = Integer.valueOf(0);
		} else {
			co2 = Integer.valueOf(co2S);
		}
		co2NumText.setText(co2 + "");
		co2Text.setText(AirQualityUtils.getCo2Level(co2));
		colorizer.setCo2Background(co2, co2Text);

		// This reads from the same object as onlineData.
		String paS = data.getData().getPA();
		float pa;
		if ("".equals(paS) || paS == null || paS == "") {
			pa = Float.valueOf(0);
		} else {
			pa = Float.valueOf(paS);
		}
		paNumText.setText(pa + "");
		// The PA reading is rated and colored with the HCHO level and background functions.
		paText.setText(AirQualityUtils.getHchoLevel(pa));
		colorizer.setHchoBackground(pa, paText);

		String tvocS = onlineData.getTVOC();
		float tvoc;
		if ("".equals(tvocS) || tvocS == null || tvocS == "") {
			tvoc = Float.valueOf(0);
		} else {
			tvoc = Float.valueOf(tvocS);
		}
		tvocNumText.setText(tvoc + "");
		tvocText.setText(AirQualityUtils.getTvocLevel(tvoc));
		colorizer.setTvocBackground(tvoc, tvocText);

		// The first data set checks the PM2.5 button, whose listener posts message 6.
		if (firstLoad) {
			// Cleared before setChecked, so only the first push selects PM2.5. The resulting check
			// change makes the listener send message 6.
			firstLoad = false;
			pmRadio.setChecked(true);
		}

		// deviceMac must be non-null here. A changed MAC is stored so the reload below runs once
		// per device change.
		if (!deviceMac.equals(AppPreferences.getMyDeviceName(getActivity()))) {
			// 当前设备的mac与记录的不一致
			AppPreferences.setMyDeviceName(getActivity(), deviceMac);
			// On the first push for a new MAC, the first-load check has already queued message 6.
			// The removal below drops that message, so exactly one remains.
			Message message = handler.obtainMessage();
			// Removing every pending what=6 first leaves at most one queued reload.
			message.getTarget().removeMessages(6, null);
			message.what = 6;
			message.sendToTarget();
		}

	}

	/**
	 * Refreshes only the outdoor label. The stored source is always looked for in the device
	 * list's string form, with no separate "pm25" or "aqi" branch. If it is absent, the pushed
	 * data's AQI PM2.5 is shown and the source is reset to "pm25".
	 */
	@Override
	public void onOutdoorDataChanged(WholeData data) {
		String msg = null;
		super.onOutdoorDataChanged(data);
		if (data == null || getActivity() == null) {
			return;
		}
		try {
			List<Device> devices;
			if (AppPreferences.isLoginByMac(getActivity())) {
				devices = deviceManager.getManualDeviceList();
			} else {
				devices = deviceManager.getDeviceList();
			}
			if (!devices.toString().contains(AppPreferences.getAqiOrPm25(getActivity()))) {
				// no
				msg = data.getData().getAQIPM25();
				AppPreferences.setAqiOrPm25(getActivity(), "pm25");
				AppPreferences.setSelectorOutdoorName(getActivity(), null);
				AppPreferences.setExpandablePosition(getActivity(), -1);
			} else {
				// yes
				for (int i = 0; i < devices.size(); i++) {
					if (AppPreferences.getAqiOrPm25(getActivity()).equals(
							devices.get(i).getDeviceMac())) {
						msg = deviceManager
								.getWholeData(AppPreferences.getAqiOrPm25(getActivity()))
								.getData().getPM25();
						// Stops at the first device whose MAC equals the stored source exactly.
						break;
					}
				}
			}
		} catch (Exception e) {

		}
		// Uses the same "0" fallback as onDataChanged, including when an exception left msg null.
		if (msg == null || msg.contains("null") || "null".equals(msg)
				|| "".equals(msg)) {
			msg = "0";
		}
		outdoorPm25Text.setText("室外PM2.5: " + msg);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilt by the system through the no-arg constructor: DeviceListFragment, whose
		// onActivityCreated runs before this one, has put its handler in HandlerHolder.
		if (handler == null) {
			handler = HandlerHolder.getInstance().getHandler();
		}
		System.out
				.println("========RightFragmentB3L3======================onActivityCreated========");
		// colorizer is created here, so onDataChanged relies on this having run before data
		// arrives.
		colorizer = new ColorHelper();
		// 监听Radio的改变
		radioGroup.setOnCheckedChangeListener(new RadioCheckListener());
		// Each key listener receives the callback held at this moment. setCallback must be called
		// before this to reach them.
		pmRadio.setOnKeyListener(new RemoteKeyListener("rb_pm_B3L3", callback));
		temperatureRadio.setOnKeyListener(new RemoteKeyListener(
				"rb_wendu_B3L3", callback));
		co2Radio.setOnKeyListener(new RemoteKeyListener("rb_co2_B3L3", callback));
		paRadio.setOnKeyListener(new RemoteKeyListener("rb_pa_B7A", callback));
		tvocRadio.setOnKeyListener(new RemoteKeyListener("rb_tvoc_B3L3",
				callback));
		humidityRadio.setOnKeyListener(new RemoteKeyListener("rb_shidu_B3L3",
				callback));

	}

	/* RadioGroup改变监听 */
	class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

		/**
		 * Also runs for the setChecked calls made in onTimeChanged and onDataChanged, not only for
		 * user taps.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// obtainMessage binds the message to handler, so getTarget below is that handler. In
			// the default branch the message is never sent.
			Message message = handler.obtainMessage();
			switch (checkedId) {
			// Each button maps to its own what code: PM2.5 6, temperature 7, humidity 8, tvoc 9,
			// co2 10, pa 11. The handler must use the same codes. Only PM2.5 shows the outdoor,
			// background, title and indoor labels.
			case R.id.rb_pm:// PM2.5
				outdoorText.setVisibility(View.VISIBLE);
				backgroundText.setVisibility(View.VISIBLE); 
				titleText.setVisibility(View.VISIBLE); 
				indoorText.setVisibility(View.VISIBLE); 
				// With a null object, removeMessages drops every queued message with what 6 on
				// this handler.
				message.getTarget().removeMessages(6, null);
				message.what = 6;
				message.sendToTarget();
				break;

			case R.id.rb_wendu:// 温度
				outdoorText.setVisibility(View.GONE);
				backgroundText.setVisibility(View.GONE); 
				titleText.setVisibility(View.GONE); 
				indoorText.setVisibility(View.GONE); 
				message.getTarget().removeMessages(7, null);
				message.what = 7;
				message.sendToTarget();
				break;

			case R.id.rb_shidu:// 湿度
				outdoorText.setVisibility(View.GONE);
				backgroundText.setVisibility(View.GONE); 
				titleText.setVisibility(View.GONE); 
				indoorText.setVisibility(View.GONE); 
				message.getTarget().removeMessages(8, null);
				message.what = 8;
				message.sendToTarget();
				break;

			case R.id.rb_co2:// co2
				outdoorText.setVisibility(View.GONE);
				backgroundText.setVisibility(View.GONE); 
				titleText.setVisibility(View.GONE); 
				indoorText.setVisibility(View.GONE); 
				message.getTarget().removeMessages(10, null);
				message.what = 10;
				message.sendToTarget();
				break;

			case R.id.rb_tvoc:// tvoc
				outdoorText.setVisibility(View.GONE);
				backgroundText.setVisibility(View.GONE); 
				titleText.setVisibility(View.GONE); 
				indoorText.setVisibility(View.GONE); 
				message.getTarget().removeMessages(9, null);
				message.what = 9;
				message.sendToTarget();
				break;

			case R.id.rb_pa:// pa
				outdoorText.setVisibility(View.GONE);
				backgroundText.setVisibility(View.GONE); 
				titleText.setVisibility(View.GONE); 
				indoorText.setVisibility(View.GONE); 
				message.getTarget().removeMessages(11, null);
				message.what = 11;
				message.sendToTarget();
				break;

			default:
				break;

			}
		}

	}

	@Override
	public void onResume() {
		// Only logs; nothing is reloaded on resume.
		super.onResume();
		System.out
				.println("============RightFragmentB3L3========resume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
