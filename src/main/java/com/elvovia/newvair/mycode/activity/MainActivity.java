/*
 * Hosts the main display: a splash dialog, a QR-code fragment on first use, and otherwise video,
 * picture and main fragments stacked in one container, with StateController switching between them
 * while playback runs. Two Handlers bound to the UI thread reschedule themselves: one re-checks
 * the last clicked device every 30 s, the other refreshes the main fragment's date and time every
 * 2 s. The back key and mainClick share a press-twice-within-2-s rule to leave the video or
 * picture page or to exit the process. startSocketService chooses between QR code and main content
 * and needs fragmentManager, so initFragmentManager must run first.
 */
package com.elvovia.newvair.mycode.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import media.loader.core.MediaLoader;
import media.loader.core.listener.ProgressListener;

import com.elvovia.newvair.App;
import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.adapter.MediaHelper;
import com.elvovia.newvair.mycode.adapter.StateController;
import com.elvovia.newvair.mycode.fragment.MacInputFragment;
import com.elvovia.newvair.mycode.fragment.PictureFragment;
import com.elvovia.newvair.mycode.fragment.QrCodeFragment;
import com.elvovia.newvair.mycode.fragment.VideoFragment;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.util.DateUtil;
import com.elvovia.newvair.mycode.widget.ToastHelper;
import com.elvovia.newvair.sdk.activity.BaseActivity;
import com.elvovia.newvair.sdk.core.CommandDispatcher;

public class MainActivity extends BaseActivity {
	private VideoFragment videoFragment;
	private QrCodeFragment erweimaFragment;
	private MacInputFragment macInputFragment;
	private PictureFragment pictureFragment;
	public StateController stateController;
	private FragmentManager fragmentManager;
	public MainFragment mainFragment;
	private ProgressListener mediaListener;
	
	/**
	 * The debug trigger counts down once for each click that lands within 2 s of the stored click
	 * time; the count is never restored, so quick clicks spread over several windows still add up.
	 */
	private long lastDebugClickTime=0L;
	private int debugClickCount=3;
	private boolean debugModeOn=true;
	Handler splashHandler = new Handler();
	
	/**
	 * mainClick reuses lastExitTipTime for the video and picture pages, while the back key uses
	 * lastBackTipTime there, so a click and a key press do not share the 2 s window.
	 */
	private long lastExitTipTime = 0L; //上次显示退出提示的时间
	private long lastBackTipTime = 0L; //视频或图片页面上次按返回键的时间
	
	/**
	 * Cleared once the QR code has been shown in this process; only after that does
	 * startSocketService send the socket broadcast, so a normal launch with isFirstIn false never
	 * sends it.
	 */
	private boolean firstLaunch = true;
	Handler deviceCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(AppPreferences.getLastClickedDevice(MainActivity.this)!=null){
					CommandDispatcher.getInstance().checkDeviceExist(AppPreferences.getLastClickedDevice(MainActivity.this));
				}
				// Re-queues itself every 30 s after the first message, which onCreate sends 10 s
				// after start; the chain ends only in the exit branch of onKeyDown.
				deviceCheckHandler.sendEmptyMessageDelayed(1, 30000);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The tip text is formatted once with the starting count, so a slow click always shows that
	 * first value while quick clicks show the decreasing count.
	 */
	private void bindDebugTrigger(final Button button){
		String content=getResources().getString(R.string.debug_mode);
		ToastHelper t=new ToastHelper(this, 100);
		String msg=String.format(content, debugClickCount);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long curTime=System.currentTimeMillis();
				// Trace: click at 0 ms shows the tip and stores 0; clicks at 500, 1000 and 1500 ms
				// drop the count to 2, 1 and 0, and the last one enters debug mode.
				if(curTime-lastDebugClickTime>2000){
					t.show(msg);
					lastDebugClickTime=curTime;	
				}
				else{
					debugClickCount--;
					String tipShow=String.format(content, debugClickCount);
					t.show(tipShow);
					
					// The socket service is stopped before DebugActivity starts, and
					// System.exit(0) right after finish ends the whole process, so nothing after
					// this line runs.
					if(debugClickCount<=0){
						debugModeOn=false;
						stopSocketService();
						t.show("进入debug模式");
						Intent intent = new Intent(MainActivity.this,
								DebugActivity.class);
						startActivity(intent);
						finish();
						System.exit(0);
						
					}
				}
			}
		});
		
	}
	
	private void initFragmentManager(){
		fragmentManager = getSupportFragmentManager();		
	}
	
	private void showSplash(){
		// Called from the background Looper thread started in onCreate; splashHandler was created
		// on the UI thread when the field was set, so the dismiss after 7000 ms is posted there.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		final LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout v=(RelativeLayout) inflater.inflate(R.layout.activity_splash, null);
		dialog.setContentView(v);
		dialog.show();
		Button button=(Button) v.findViewById(R.id.buttion);
		// Selecting the button and giving it focus lets key presses reach it, so the debug trigger
		// works on the splash screen.
		button.setSelected(true);
		button.requestFocus();
		bindDebugTrigger(button);	
		splashHandler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				dialog.dismiss();			
			}
		}, 7000);
		
	}
	
	/**
	 * Adds the video fragment once and keeps it hidden; StateController shows it later. Later
	 * calls do nothing.
	 */
	private void showVideo(){
		if (videoFragment == null) {
			videoFragment = new VideoFragment();
			
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.frag_container, videoFragment, "videofragment");
			transaction.hide(videoFragment);
			transaction.commit();
		}
	}
	
	/**
	 * Same pattern as showVideo: add once, hidden, for StateController to reveal.
	 */
	private void showPicture(){
		if (pictureFragment == null) {
			pictureFragment = new PictureFragment();
			
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.frag_container, pictureFragment, "picturefragment");
			transaction.hide(pictureFragment);
			transaction.commit();
		}
	}

	/**
	 * The main fragment is added visible, so it is the page shown by default over the hidden video
	 * and picture fragments.
	 */
	private void showMain(){
		if (mainFragment == null) {
			mainFragment = new MainFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();			
			transaction.add(R.id.frag_container, mainFragment, "mainfragment");
			transaction.commit();
		}
	}
	
	/**
	 * The controller is built lazily with the fragment references current at that moment and is
	 * then reused, so showVideo, showPicture and showMain must already have run before the first
	 * setRunning(true).
	 */
	public void setRunning(boolean running){
		if(running){
			if(stateController==null){
				stateController=new StateController(this, videoFragment,mainFragment,pictureFragment);
			}
			stateController.start();
		}
		else if(stateController!=null){
			stateController.stopImmediately();
		}
	}
	/**
	 * 是否第一次进入主页面，第一次进入显示二维码，非第一次进入直接显示主页面
	 */
	public void startSocketService(){

			// On first use only the QR code is shown; the content fragments are added on a later
			// call, for example from onScreenReady.
			if (AppPreferences.isFirstIn(this)) {
				showErweima();
				firstLaunch = false;
			} else {

				showVideo();
				showPicture();
				showMain();

				if (!firstLaunch) {
					Intent intent = new Intent();
					intent.setAction("com.elvovia.service.socket.service");
					intent.putExtra("infor", "Hello");
					sendBroadcast(intent);
				}
				
				//如果macInputFragment or erweimaFragment正在显示，需要隐藏掉
				if (macInputFragment != null && macInputFragment.isVisible()) {
					// Hides whichever setup fragment is still on top so the newly added main
					// content can be seen.
					fragmentManager.beginTransaction().hide(macInputFragment).commit();
				}
				if (erweimaFragment != null && erweimaFragment.isVisible()) {
					fragmentManager.beginTransaction().hide(erweimaFragment).commit();
				}
				//定时刷新主页面显示的日期时间
				Message message = new Message();
				message.what = 1;
				// arg1 = 10 forces timeHandler to push the date even if the formatted time has not
				// changed since the last update.
				message.arg1 = 10;
				timeHandler.sendMessageDelayed(message, 1000);
				
			}
	
	}

	/**
	 * The first call adds the QR fragment; later calls show it again and hide the MAC input form,
	 * so the two setup fragments take turns.
	 */
	public void showErweima(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (erweimaFragment == null) {
			erweimaFragment = new QrCodeFragment();
			transaction.add(R.id.frag_container, erweimaFragment, "erweimafragment");
		} else {
			transaction.show(erweimaFragment)
					.hide(macInputFragment);
		}
		transaction.commit();
	}
	
	/**
	 * Mirrors showErweima but hides the QR fragment in both branches, so the QR fragment must have
	 * been added before this is called.
	 */
	public void showMacInput(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (macInputFragment==null) {
			macInputFragment = new MacInputFragment();
			transaction.add(R.id.frag_container, macInputFragment, "macinputfragment").hide(erweimaFragment);
		} else {
			transaction.show(macInputFragment)
					   .hide(erweimaFragment);
		}
		transaction.commit();
		
	}
	
	/**
	 * Continues only after a QR fragment exists, which happens on a first-use launch in this
	 * process.
	 */
	public void onScreenReady(){
		if(erweimaFragment!=null)
			startSocketService();
	}
	
	/**
	 * First click on the video or picture page shows a tip; a second one within 2 s stops the
	 * cycle: video through stopWithTimeout, which goes on to the picture countdown, and pictures
	 * through stop, which restarts from state 1.
	 */
	public void mainClick(View v){
		if(videoFragment!=null&&videoFragment.isVisible()){
			long curTime=System.currentTimeMillis();
			if(curTime-lastExitTipTime>2000){
				Toast.makeText(this, R.string.exitAD, Toast.LENGTH_SHORT).show();
				lastExitTipTime=curTime;
			}
			else if(stateController!=null){
				stateController.stopWithTimeout();
			}
		}
		else if(pictureFragment!=null&&pictureFragment.isVisible()){
			long curTime=System.currentTimeMillis();
			if(curTime-lastExitTipTime>2000){
				Toast.makeText(this, R.string.exitpic, Toast.LENGTH_SHORT).show();
				lastExitTipTime=curTime;
			}
			else if(stateController!=null){
				stateController.stop();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Clearing the stored device makes the periodic device check skip its call until a device
		// is chosen again.
		AppPreferences.setLastClickedDevice(this, null);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		
		// One-time defaults: the video-ad, text and news settings are turned off and playback is
		// disabled, so StateController's loop does not run until playback is enabled.
		if(AppPreferences.isFirstClose3(this)){
			
			AppPreferences.setFirstClose3(this, false);
			//首次启动时将各项设置置为关，并关闭播放
			AppPreferences.setVidAd(this, "关");
            AppPreferences.setText(this, "关");
            AppPreferences.setNews(this, "关");
            AppPreferences.setVideoPlay(this, false);
		}

		initFragmentManager();

		// Looper.prepare lets the splash Dialog be created on this thread; loop() then keeps the
		// thread waiting, and nothing here quits it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				
				showSplash();
				
				Looper.loop();
			}
		}).start();
		
		startSocketService();
		
		// The listener is kept so onDestroy can unregister it from MediaLoader.
		mediaListener = MediaHelper.registerListener();
		deviceCheckHandler.sendEmptyMessageDelayed(1, 10000);		
		
        Message message=new Message();
		message.what=1;
		message.arg1=10;
		timeHandler.sendMessageDelayed(message,1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes every pending clock message so the self-rescheduling chain stops touching
		// mainFragment after destruction.
		timeHandler.removeCallbacksAndMessages(null);

		App.getInstance().stopServices();
		// The controller is stopped only when the playback preference is on; stopImmediately also
		// ends its polling thread.
		if(stateController!=null&&AppPreferences.isVideoPlay(this)){
			setRunning(false);
		}
		
		if(mediaListener!=null){
			MediaLoader.unregisterProgressListener(mediaListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		//响应导航回退
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			handled = true;
			
			if(videoFragment!=null&&videoFragment.isVisible()){
				long curTime=System.currentTimeMillis();
				if(curTime-lastBackTipTime>2000){
					Toast.makeText(this, R.string.exitAD, Toast.LENGTH_SHORT).show();
					lastBackTipTime=curTime;
				}
				else if(stateController!=null){
					stateController.stopWithTimeout();
				}
			}
			else if(pictureFragment!=null&&pictureFragment.isVisible()){
				long curTime=System.currentTimeMillis();
				if(curTime-lastBackTipTime>2000){
					Toast.makeText(this, R.string.exitpic, Toast.LENGTH_SHORT).show();
					lastBackTipTime=curTime;
				}
				else if(stateController!=null){
					stateController.stop();
				}
			}
			else {
				long curTime=System.currentTimeMillis();
				if(curTime-lastExitTipTime>2000){
					Toast.makeText(this, R.string.exitTips, Toast.LENGTH_SHORT).show();
					lastExitTipTime=curTime;
				}
				else{
					AppPreferences.setLastClickedDevice(this,null);
					
					deviceCheckHandler.removeCallbacksAndMessages(null);
					stopSocketService();
				    finish();
				    System.exit(0);
				}
			}
		}
		
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		}
		else {
			return true;
		}
	}
	
	/**
	 * The last time string pushed to the main fragment; an update is skipped while it is
	 * unchanged, unless arg1 is 10.
	 */
	String lastTime="";
	Handler timeHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int k=msg.arg1;
				String s = DateUtil.formatTime();
				if(!s.equals(lastTime) || k==10){
					lastTime=s;
					String date = DateUtil.formatDate();
					String week = DateUtil.getWeekdayName();
					if(mainFragment != null)
						mainFragment.setDateWeekTime(date, week, s);
				}
				
				// Re-queued messages carry arg1 = 0, so only the first message of a chain forces
				// an update.
				timeHandler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	};
}
