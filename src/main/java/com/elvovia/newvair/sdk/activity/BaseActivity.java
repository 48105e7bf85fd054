/*
 * Base screen that ties the TCP connection to the activity lifecycle. While resumed it listens to
 * ConnectionMonitor. States 1, 3, 4 and 5 start an asynchronous connect; success starts
 * SocketService and failure sends a broadcast. Destroy or a double back press stops the service
 * and closes the connection.
 */
package com.elvovia.newvair.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.elvovia.newvair.mycode.input.ProgressDialogHelper;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.sdk.core.TcpClient;
import com.elvovia.newvair.sdk.listener.ConnectionMonitor;
import com.elvovia.newvair.sdk.listener.NetworkStateListener;
import com.elvovia.newvair.sdk.service.SocketService;

public class BaseActivity extends FragmentActivity implements TcpClient.ConnectListener,NetworkStateListener {
	private SocketService socketService;
	private Intent serviceIntent;
	public ProgressDialogHelper helper;
	private long lastBackPressTime = 0;// 记录上一次按下时的事件
	private Activity activity;
	private TcpClient tcpClient;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity=this;
		helper = ProgressDialogHelper.getInstance(activity);
	}
	protected void onDestroy() {
		super.onDestroy();

		stopSocketService();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two back presses within 2000 ms exit. For example, presses at t=10000 and t=11500
			// differ by 1500, which is not over 2000, so the second press stops the socket
			// service, finishes and ends the process. A slower second press only re-arms the
			// timer, and the first press ever always arms it because the start value is 0.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
			} else {
				stopSocketService();
				finish();
				System.exit(0);
			}
			// The back key is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void stopHelper(){
		if (helper != null) {
			helper.dismiss();
		}
	}
	public boolean isHelperActive(){
		if (helper != null) {
			return  helper.isShowing();
		}
		return false;
	}
	public void connectTcp(){
		Logger.info("elvovia: -------------------------------------baseactivity--------connectTCP--");
		tcpClient = TcpClient.getInstance();
		tcpClient.connectAsync(this);
	}
	@Override
	public void onTcpConnectFailed(){
		Logger.info("elvovia: ==========TCP connected failed");
		Intent intent = new Intent();
		// A broadcast with this action lets a registered receiver react to the failed connect;
		// nothing is retried here.
		intent.setAction("com.elvovia.receiver.connectionmonitor");
		sendBroadcast(intent);
	}
	@Override
	public void onTcpConnected(){
		Logger.info("elvovia: ==========TCP connected success");

		startSocketService();
	}

	public void notifyHelper(int  messageResId){


		if (helper != null) {
			helper.showMessage(messageResId);
		}
	}

	public  void stopSocketService() {

		// The service is stopped only if this activity started it. Both references are cleared, so
		// a second call just logs and skips the stop, while the TCP connection is closed either
		// way.
		if (socketService != null && serviceIntent != null) {
			activity.stopService(serviceIntent);
			socketService = null;
			serviceIntent = null;
			Logger.info("elvovia: ====stopService=====success===");
		} else {
			Logger.info("elvovia: ====stopService=====failed===");
		}
		if(tcpClient!=null){
			tcpClient.closeConnection();
		}
	}
	private void startSocketService() {
		// The instance is used only for its class; the system builds the running service from the
		// intent.
		socketService = new SocketService();
		serviceIntent = new Intent();
		serviceIntent.setClass(this, socketService.getClass());
		activity.startService(serviceIntent);
	}
	@Override
	public void onStateChanged(int state) {
		Logger.debug("elvovia: ========BaseActivity===connectionStateChanged========state:"+state);
		switch (state) {
			case -1:

				break;
			case 0:

				break;
			case 2:

				break;

			case 1:
				connectTcp();
				break;
			case 3:
				connectTcp();
				break;
			case 4:
				connectTcp();
				break;
			case 5:
				connectTcp();
				break;

			default:
				break;
		}
	}

	protected void onPause() {
		super.onPause();
		ConnectionMonitor.removeListener(this);
	}
	protected void onResume() {
		super.onResume();
		ConnectionMonitor.addListener(this);
	}

}
