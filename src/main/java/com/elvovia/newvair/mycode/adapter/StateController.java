/*
 * Runs an automatic cycle between the main, video and picture pages while the isVideoPlay
 * preference is true. A TimerThread polls every 100 ms for a pending state, and for each one
 * starts a short-lived Looper thread whose CountdownTimer, when it finishes, posts a page-switch
 * code to messageHandler, which is bound to the thread that built the controller. messageHandler
 * swaps the fragments and then writes the next state and pending back into TimerThread, which
 * closes the loop. States run 1 (wait, then video), 7 (video playing), 2 (wait, then pictures), 3
 * (pictures shown), then back to 1. The stop methods only work after start() has created the
 * thread.
 */
package com.elvovia.newvair.mycode.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainFragment;
import com.elvovia.newvair.mycode.fragment.PictureFragment;
import com.elvovia.newvair.mycode.fragment.VideoFragment;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.mycode.widget.MarqueeView;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.display.CountdownTimer;

/**
 * 仅仅负责turn on 与 turn off 之间图片、视频、主页面之间的切换
 */
public class StateController {

	/**
	 * Message codes 1, 2, 3 and 7 switch pages and set the next TimerThread state, 6 updates the
	 * video countdown, and 8 sends a report through TcpClient.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			FragmentTransaction transaction = ((FragmentActivity)hostActivity).getSupportFragmentManager().beginTransaction();
			
			switch (msg.what) {


			case 2://进入图片页面
				transaction.setCustomAnimations(R.anim.slide_in_from_left_long1, R.anim.slide_out_to_right_long1);
					
				// With no pictures the page does not change, but the cycle still moves to state 3,
				// whose countdown then lasts 1000 ms instead of 10000 ms.
				if(!pictureFragment.hasPictures()){

					timerThread.state = 3;
					timerThread.pending = true;

				} else {
					MarqueeView.stopScroll();
					
					transaction.show(pictureFragment).hide(videoFragment)
							.hide(mainFragment).commitAllowingStateLoss();
					
					pictureFragment.startScroll();

					timerThread.state = 3;
					timerThread.pending = true;
				}
				break;
			case 1:// 进入视频页面
				transaction.setCustomAnimations(R.anim.slide_in_from_left_long, R.anim.slide_out_to_right_long);
				
				// With no videos the page does not change, yet state 7 still starts a countdown
				// that uses videoFragment.duration.
				if(!videoFragment.hasVideos()){
					timerThread.state = 7;
					timerThread.pending = true;
				} else {
					transaction.show(videoFragment).hide(mainFragment).hide(pictureFragment).commitAllowingStateLoss();
					
					videoFragment.startPlaylist();
					
					MarqueeView.stopScroll();

					timerThread.state = 7;
					timerThread.pending = true;
				}

				break;
				// 由视频页面回到主页面
			case 7:

				transaction.setCustomAnimations(R.anim.slide_in_from_left_long1, R.anim.slide_out_to_right_long1);
				
				videoFragment.stopVideo();
				
				transaction.show(mainFragment).hide(videoFragment).hide(pictureFragment).commitAllowingStateLoss();

				videoFragment.refreshVideoView();
				
				// Code 8 fires 2 s after leaving the video page and sends sendMimes(0) through
				// TcpClient.
				messageHandler.sendEmptyMessageDelayed(8, 2000);
				
				// Leaving video continues with the picture countdown (state 2). Leaving through
				// case 3 restarts at state 1 instead. The last countdown's looper is quit before
				// the next state is queued, so the countdown started for it keeps its own.
				if (timerThread.looper != null) {
					timerThread.looper.quit();
					timerThread.looper = null;
				}
				timerThread.state = 2;
				timerThread.pending = true;
				// Reset after each video round; state 7 sets it again from the video duration.
				timerThread.timeoutSeconds = -1;
				break;
			case 8:
				TcpClient.instance.sendMimes(0);
				break;
			case 3: // 回到主页面
				transaction.setCustomAnimations(R.anim.slide_in_from_left_long, R.anim.slide_out_to_right_long);
				videoFragment.stopVideo();
				
				transaction.show(mainFragment).hide(videoFragment).hide(pictureFragment).commitAllowingStateLoss();
				videoFragment.refreshVideoView();
				
				pictureFragment.stopScroll();

				if (timerThread.looper != null) {
					timerThread.looper.quit();
					timerThread.looper = null;
				}
				timerThread.state = 1;
				timerThread.pending = true;
				break;

			case 6:
				if (videoFragment.isVisible()) {
					// obj is the Integer from postMessage, in whole seconds left; it is applied
					// only while the video page is visible.
					videoFragment.setCountdown((Integer) msg.obj);
				}
				break;
			}
		}
	};
	private TimerThread timerThread;

	private VideoFragment videoFragment;
	private MainFragment mainFragment;
	private PictureFragment pictureFragment;
	Activity hostActivity;

	public StateController(Activity host, VideoFragment videoFragment,
			MainFragment mainFragment, PictureFragment pictureFragment) {
		hostActivity = host;
		this.videoFragment = videoFragment;
		this.mainFragment = mainFragment;
		this.pictureFragment = pictureFragment;
	}

	/**
	 * Keeps at most one live TimerThread: a thread that ended because the preference was off or a
	 * stop was requested is replaced, and a running one is left alone so repeated calls do not
	 * stack threads.
	 */
	public void start() {

		if (timerThread != null
				&& timerThread.getState() == Thread.State.TERMINATED) {
			timerThread = null;
		}
		
		if (timerThread == null) {
			timerThread = new TimerThread();
			timerThread.start();

		}
	}	

	/**
	 * Queues code 3, which shows the main page and sets state 1, and quits the current countdown's
	 * looper so its onFinish does not post; the polling thread keeps running and starts again from
	 * state 1.
	 */
	public void stop() {

		if (timerThread != null) {
			messageHandler.sendEmptyMessage(3);
			if (timerThread.looper != null) {
				timerThread.looper.quit();
				timerThread.looper = null;
			}
			if ("开".equals(AppPreferences.getNews(hostActivity))) {
				MarqueeView.showScroll(hostActivity);
			}
		}
	}

	/**
	 * Same as stop but queues code 7, so the cycle moves on to the picture countdown (state 2)
	 * instead of restarting at state 1.
	 */
	public void stopWithTimeout(){
		
		if (timerThread != null) {
			messageHandler.sendEmptyMessage(7);
			if (timerThread.looper != null) {
				timerThread.looper.quit();
				timerThread.looper = null;
			}
			if ("开".equals(AppPreferences.getNews(hostActivity))) {
				MarqueeView.showScroll(hostActivity);
			}
		}
	}

	/**
	 * Also sets stopRequested, so the polling loop exits; a later start() creates a fresh thread
	 * once this one has ended.
	 */
	public void stopImmediately() {

		if (timerThread != null) {
			messageHandler.sendEmptyMessage(3);
			timerThread.stopRequested = true;
			if (timerThread.looper != null) {
				timerThread.looper.quit();
				timerThread.looper = null;
			}
		}
	}

	/**
	 * 按当前状态依次启动倒计时，倒计时结束后发消息切换页面
	 */
	class TimerThread extends Thread {
		/**
		 * Set by each countdown thread to its own Looper and shared so the stop methods and
		 * messageHandler can quit the active countdown.
		 */
		public Looper looper;
		private int timeoutSeconds = -1;
		/**
		 * Volatile because messageHandler writes state and pending on its own thread while the
		 * polling loop reads them here.
		 */
		private volatile int state;
		private volatile boolean pending = true, stopRequested = false;

		/**
		 * The int is boxed into obj as an Integer, which code 6 casts back.
		 */
		public void postMessage(int what, int value) {
			Message message = messageHandler.obtainMessage();
			message.what = what;
			message.obj = value;
			messageHandler.sendMessage(message);
		}

		@Override
		public void run() {
			super.run();
			
			state = 1;
			
			// The loop runs only while the isVideoPlay preference is true and no stop is requested.
			// Once either fails the thread ends, and StateController.start() replaces the
			// terminated thread on its next call.
			while (!stopRequested && AppPreferences.isVideoPlay(hostActivity)) {

				// pending is consumed once, so each state starts exactly one countdown thread
				// until messageHandler sets it again after switching pages.
				if (pending) {
					pending = false;

					if (state == 1) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Each countdown thread gets its own Looper; loop() keeps the
								// thread alive until the timer's onFinish or a stop method quits
								// it.
								Looper.prepare();
								looper = Looper.myLooper();
								
								// With the video-ad setting on, wait for the configured countdown
								// and then show video; otherwise post code 7 at once, which keeps
								// the main page and moves on to state 2.
								if ("开".equals(AppPreferences.getVidAd(hostActivity))) {
									CountdownTimer timer = new CountdownTimer(AppPreferences.getCountdown(hostActivity),1000) {

										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											messageHandler.sendEmptyMessage(1);
											if (looper != null) {
												looper.quit();
											}
										}
									};
									timer.start();
								} else {
									
									messageHandler.sendEmptyMessage(7);
									if (looper != null) {
										looper.quit();
									}
								}
								
								Looper.loop();
							}
							
						}).start();						
					} else if (state == 7) {	
						
						new Thread(new Runnable() {

							@Override
							public void run() {
								Looper.prepare();
								looper = Looper.myLooper();
								
								if ("开".equals(AppPreferences.getVidAd(hostActivity))) {
									// 每秒发一条倒计时消息
									timerThread.timeoutSeconds = (videoFragment.duration);
									CountdownTimer timer = new CountdownTimer(timerThread.timeoutSeconds,1000) {
										
										@Override
										public void onTick(long millisUntilFinished) {
											int current = (int) (millisUntilFinished / 1000);
											postMessage(6,current);
										}
										
										@Override
										public void onFinish() {
											messageHandler.sendEmptyMessage(7);
											if ("开".equals(AppPreferences.getNews(hostActivity))) {
												MarqueeView.showScroll(hostActivity);
											}
											if (looper != null) {
												looper.quit();
											}
										}
									};
									
									timer.start();
								} else {						
									// With the video-ad setting off, code 3 shows the main page
									// and restarts at state 1.
									messageHandler.sendEmptyMessage(3);
									if (looper != null) {
										looper.quit();
									}
								}
								
								Looper.loop();
							}

						}).start();
						
					} else if (state == 2) {
						
						new Thread(new Runnable() {

							@Override
							public void run() {
								
								Looper.prepare();
								looper = Looper.myLooper();
								// With the text setting on, wait for the configured countdown and
								// then show pictures (code 2); otherwise return straight to the
								// main page with code 3.
								if ("开".equals(AppPreferences.getText(hostActivity))) {
									CountdownTimer timer = new CountdownTimer(AppPreferences.getCountdown(hostActivity),1000) {

										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											messageHandler.sendEmptyMessage(2);
											if (looper != null) {
												looper.quit();
											}
										}
									};
									timer.start();
								} else {
									
									messageHandler.sendEmptyMessage(3);
									if (looper != null) {
										looper.quit();
									}
								}
								
								Looper.loop();
							}
							
						}).start();
						
					} else if (state == 3) {
						
						new Thread(new Runnable() {

							@Override
							public void run() {

								Looper.prepare();
								looper = Looper.myLooper();
								// Without pictures the picture page was never shown, so return
								// after 1000 ms; otherwise keep the pictures on screen for 10000
								// ms before code 3.
								if (!pictureFragment.hasPictures()) {
									CountdownTimer timer = new CountdownTimer(1000, 1000) {
										
										@Override
										public void onTick(long millisUntilFinished) {
										}
										
										@Override
										public void onFinish() {
											messageHandler.sendEmptyMessage(3);
											if ("开".equals(AppPreferences.getNews(hostActivity))) {
												MarqueeView.showScroll(hostActivity);
											}
											if (looper != null) {
												looper.quit();
											}
										}
									};
									timer.start();
								} else {
									
									CountdownTimer timer = new CountdownTimer(10000, 1000) {
										
										@Override
										public void onTick(long millisUntilFinished) {
										}
										
										@Override
										public void onFinish() {
											messageHandler.sendEmptyMessage(3);
											if ("开".equals(AppPreferences.getNews(hostActivity))) {
												MarqueeView.showScroll(hostActivity);
											}
											if (looper != null) {
												looper.quit();
											}
										}
									};
									timer.start();
								}
								
								Looper.loop();
								
							}
							
						}).start();
					}
				}

				// Checked before sleeping so that a stopImmediately arriving during this pass ends
				// the thread without waiting another 100 ms.
				if (stopRequested) {
					break;
				}
				SystemClock.sleep(100);
			}
		}
	}
}
