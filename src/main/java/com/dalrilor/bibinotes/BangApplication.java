/*
 * Runs once when the process starts. It stores the application context in a static field that
 * getInstance returns, points FileUtil.FILE_PATH at the internal files directory, initialises the
 * DBFlow database and then starts crash reporting.
 */
package com.dalrilor.bibinotes;

import android.app.Application;
import android.content.Context;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.tencent.bugly.crashreport.CrashReport;

public class BangApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();

		DebugUtil.showInfo("debugcrash#########", "BangApplication 1");

		// 上下文
		mContext = getApplicationContext();

		// The trailing slash lets a bare file name be appended directly.
		FileUtil.FILE_PATH = mContext.getFilesDir().getPath() + "/";

		//数据库
		FlowManager.init(new FlowConfig.Builder(this).build());

		FileUtil.getSdcardpath(this);


		DebugUtil.showInfo("debugcrash#########", "BangApplication 2");

		CrashReport.initCrashReport(getApplicationContext());

	}

	public static Context getInstance() {
		return mContext;
	}
}
