/*
 * Shows the app's version name and lets the user check for an update. Tapping the update text
 * creates a VersionManager and asks it for the version. A result of 1 is sent as an UPDATE_VERSION
 * broadcast, which the receiver registered in initView turns into the update dialog; any other
 * result shows a timeout toast. The receiver is unregistered in onDestroy.
 */
package com.dalrilor.bibinotes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.VersionManager;
import com.dalrilor.bibinotes.iface.CommonInterface;

public class AboutActivity extends BaseActivity {

	TextView txt_updateversion;

	VersionManager versionmanager;

	public final String UPDATE_VERSIONSTR = "UPDATE_VERSION";

	/**
	 * Only UPDATE_VERSIONSTR is registered for this receiver, so the default branch throws for any
	 * other action that reaches it.
	 */
	final BroadcastReceiver UpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case UPDATE_VERSIONSTR:
				versionmanager.updateVersiondialog();
				break;
				default:
					throw new IllegalStateException("Unexpected value: " + action);


			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		AppManager.getAppManager().addActivity(this);

		initView();
	}

	@Override
	public void initView() {
		super.initView();
		TextView txt_versionname = findViewById(R.id.tv_version);
		txt_updateversion = findViewById(R.id.txt_updateversion);

		txt_versionname.setText("V" + Util.getAppVersionName(this));

		txt_updateversion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateVersion();
			}
		});

		registerReceiver(UpdateReceiver,makeReceiver());
	}

	private IntentFilter makeReceiver(){
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(UPDATE_VERSIONSTR);

		return intentFilter;
	}

	public void updateVersion(){
		 // A new VersionManager is created on each tap, replacing the one the receiver calls
		 // updateVersiondialog on.
		 versionmanager = new VersionManager(this, this);
		versionmanager.getVersion(new CommonInterface() {
			@Override
			public void callback(Object object) {
				// Only a value of 1 from Util.getIntByStr leads to the update broadcast; every
				// other value shows the timeout toast.
				if (Util.getIntByStr(object) == 1) {//有新版本可以更新
					 Intent intent = new Intent(UPDATE_VERSIONSTR);
					 sendBroadcast(intent);
				} else {
					ToastUtil.show(AboutActivity.this,"请求超时");
				}
			}

			@Override
			public void callback(int code, Object data) {

			}
		});
	}




	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(UpdateReceiver);
	}
}
