/*
 * Debug screen that routes every button click through one onClick switch: clearing the cache,
 * checking whether external storage is mounted, showing the wireless and wired MAC addresses with
 * the device serial, and returning to MainActivity. The two status TextViews are looked up in
 * onCreate, so onCreate must run before any click writes into them.
 */
package com.elvovia.newvair.mycode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.input.CacheCleaner;
import com.elvovia.newvair.sdk.display.DeviceIdUtil;

public class DebugActivity extends Activity implements OnClickListener {
	
	private TextView sdcardStatus;
	private TextView macText;
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.button_clean:
			CacheCleaner.clearCache(this);
			Toast.makeText(DebugActivity.this, "数据清除完成",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.button_hasSD:
			String SDstate = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts as detected, so any other state, including a read-only
			// mount, reports no SD card.
			if (SDstate.equals(android.os.Environment.MEDIA_MOUNTED)) {
				sdcardStatus.setText("\t检测到SD卡");
			} else {
				sdcardStatus.setText("\t未检测到SD卡");
			}
			break;
		case R.id.button_getmac:
			String wlanMacStr = DeviceIdUtil.readWlanMac();
			String ethernetMacStr = DeviceIdUtil.readEthernetMac();
			String serial = DeviceIdUtil.getSerial();
			macText.setText("\t无线MAC地址："+wlanMacStr + "\t有线MAC地址："+ethernetMacStr + "\t设备序列号：" + serial);
			break;
		case R.id.button_load:
			Intent intent = new Intent();
			intent.setClass(DebugActivity.this, MainActivity.class);
			startActivity(intent);
			
			// Finishing here means pressing back in MainActivity does not return to this screen.
			finish();
			break;
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.debug_activity);
		
		// Every button, including newversion, uses this activity as its listener; an id with no
		// case in onClick does nothing.
		Button cleanButton = (Button) findViewById(R.id.button_clean);
		Button hasSDButton = (Button) findViewById(R.id.button_hasSD);
		sdcardStatus = (TextView) findViewById(R.id.tv_sdcard);
		Button newVersion = (Button) findViewById(R.id.button_newversion);
		Button getMacButton = (Button) findViewById(R.id.button_getmac);
		macText = (TextView) findViewById(R.id.tv_macstr);
		Button load = (Button) findViewById(R.id.button_load);
		
		cleanButton.setOnClickListener(this);
		hasSDButton.setOnClickListener(this);
		newVersion.setOnClickListener(this);
		getMacButton.setOnClickListener(this);
		load.setOnClickListener(this);
	}
}
