/*
 * Lists the zip and pdf files in a zip folder and lets the user back up or restore data from a
 * computer browser. Tapping the web connect text copies the page's html, css, js and font assets
 * into a zip folder and starts an embedded HTTP server on port 8080. It then shows a dialog with
 * the address built from the string returned by Util.getLocalMacAddressFromWifiInfo. Dismissing
 * the dialog shuts the server down, and so does destroying the activity. The file list is read
 * once in initlist and shown through BeifenAdapter, which holds the same data list.
 */
package com.dalrilor.bibinotes.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.BeifenAdapter;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class BeifenActivity extends BaseActivity implements View.OnClickListener {



	BeifenAdapter adapter;

	TextView txt_webconnect;

	RecyclerView rc_list;
	PullToRefreshScrollView pulllist;

	LinearLayout ll_empty;

	/**
	 * Shared with BeifenAdapter, so refreshdata refills this same instance rather than replacing
	 * it.
	 */
	List<JsonObject> data = new ArrayList<JsonObject>();

	/**
	 * Built on each serviceOpen call and null until the first one, which is why both shutdown
	 * paths check it.
	 */
	Server server = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beifen);

		AppManager.getAppManager().addActivity(this);

		initView();
	}

	public void initView(){
		super.initView();

		txt_webconnect = findViewById(R.id.txt_webconnect);

		rc_list = findViewById(R.id.rc_list);
		pulllist = findViewById(R.id.pulllist);
		ll_empty = findViewById(R.id.ll_empty);

		pulllist.setMode(PullToRefreshBase.Mode.DISABLED);

		txt_webconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				serviceOpen();
			}
		});

		initlist();
	}


	public void initServer(){
		// The folders are created first so each copy below has its parent directory.
		FileUtil.CreateFolder( this, "/zip/css/");
		FileUtil.CreateFolder( this, "/zip/js/");
		FileUtil.CreateFolder( this, "/zip/fonts/");

		FileUtil.copyAssetsTosdcard(this,"css/bootstrap.css","/zip/css/bootstrap.css");
		FileUtil.copyAssetsTosdcard(this,"css/bootstrap-theme.css","/zip/css/bootstrap-theme.css");
		FileUtil.copyAssetsTosdcard(this,"css/jquery.fileupload.css","/zip/css/jquery.fileupload.css");
		FileUtil.copyAssetsTosdcard(this,"css/index.css","/zip/css/index.css");

		FileUtil.copyAssetsTosdcard(this,"js/jquery.min.js","/zip/js/jquery.min.js");
		FileUtil.copyAssetsTosdcard(this,"js/jquery.ui.widget.js","/zip/js/jquery.ui.widget.js");
		FileUtil.copyAssetsTosdcard(this,"js/jquery.jeditable.js","/zip/js/jquery.jeditable.js");
		FileUtil.copyAssetsTosdcard(this,"js/jquery.fileupload.js","/zip/js/jquery.fileupload.js");
		FileUtil.copyAssetsTosdcard(this,"js/jquery.iframe-transport.js","/zip/js/jquery.iframe-transport.js");
		FileUtil.copyAssetsTosdcard(this,"js/bootstrap.min.js","/zip/js/bootstrap.min.js");
		FileUtil.copyAssetsTosdcard(this,"js/tmpl.min.js","/zip/js/tmpl.min.js");
		FileUtil.copyAssetsTosdcard(this,"js/index.js","/zip/js/index.js");

		FileUtil.copyAssetsTosdcard(this,"fonts/glyphicons-halflings-regular.eot","/zip/fonts/glyphicons-halflings-regular.eot");
		FileUtil.copyAssetsTosdcard(this,"fonts/glyphicons-halflings-regular.svg","/zip/fonts/glyphicons-halflings-regular.svg");
		FileUtil.copyAssetsTosdcard(this,"fonts/glyphicons-halflings-regular.ttf","/zip/fonts/glyphicons-halflings-regular.ttf");
		FileUtil.copyAssetsTosdcard(this,"fonts/glyphicons-halflings-regular.woff","/zip/fonts/glyphicons-halflings-regular.woff");

		// index.html sits at the top of /zip/, above the css, js and fonts folders.
		FileUtil.copyAssetsTosdcard(this,"index.html","/zip/index.html");


		// The server listens on port 8080 with a 10-second timeout; that same port appears in the
		// dialog message and the copied link.
		server = AndServer.serverBuilder(this)
				.port(8080)
				.timeout(10, TimeUnit.SECONDS)
				.listener(new Server.ServerListener() {
					@Override
					public void onStarted() {
						//启动服务器
						server.startup();
					}

					@Override
					public void onStopped() {
						// 停止服务器
						server.shutdown();
					}

					@Override
					public void onException(Exception e) {


					}
				})
				.build();

		// Starts the server as soon as it is built, before the dialog is shown.
		server.startup();// 启动服务器

	}

	public void serviceOpen() {

		initServer();

		String ipstr = Util.getLocalMacAddressFromWifiInfo( this);
		DialogCommon.Builder builder = new DialogCommon.Builder( this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		builder.setTitle("通过浏览器备份恢复数据");
		builder.setMessage("请在电脑浏览器地址栏输入"+"\nhttp://"+ipstr+":8080"+"\n上传前请勿关闭对话框。");
		builder.setPositiveButton("复制链接",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						//复制链接
						String link = "http://"+ipstr+":8080";

						// Puts the link on the clipboard as plain text so it can be pasted into a
						// browser.
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

						ClipData mClipData = ClipData.newPlainText("Label", link);

						cmb.setPrimaryClip(mClipData);

						ToastUtil.show( "复制成功");
					}
				});
		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});

		Dialog dialog = builder.create();
		// The server is shut down whenever the dialog is dismissed, including via the 退出 button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DebugUtil.showError("discon","蓝牙断开断开11");;
				if(server != null)
					server.shutdown();
			}
		});
		dialog.show();
	}

	public void refreshdata(){
		try {
			String path = FileUtil.getSdcardpath(this)+"/zip/";

			// Each run clears data first, so repeated calls rebuild the list rather than appending
			// to it.
			data.clear();
			Vector<String> filelist = FileUtil.GetFileName(path);
			// Walks the names from last to first, so the list shows them in the reverse of
			// GetFileName's order.
			for (int i = filelist.size()-1; i>=0 ;i--){
				// The check is case-insensitive and matches names ending in zip or pdf, e.g.
				// BACKUP.ZIP is kept.
				if(filelist.get(i).toLowerCase().endsWith("zip")||filelist.get(i).toLowerCase().endsWith("pdf")){
					JsonObject temp = new JsonObject();

					// url holds the full path and text the bare file name.
					temp.addProperty("url",path+filelist.get(i));
					temp.addProperty("text",filelist.get(i));

					data.add(temp);
				}

			}


		}catch (Exception e){
			// Any failure is only printed, leaving data with whatever entries were added before
			// it.
			e.printStackTrace();
		}
	}

	public void initlist(){
		refreshdata();

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// The adapter receives the already-filled data list, so the entries show as soon as it is
		// attached.
		adapter = new BeifenAdapter( this,data);
		rc_list.setLayoutManager(layoutManager);

		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setAutoMeasureEnabled(true);
		rc_list.setHasFixedSize(true);

		rc_list.setNestedScrollingEnabled(false);

		pulllist.setMode(PullToRefreshBase.Mode.DISABLED);

		rc_list.setAdapter(adapter);

		rc_list.setVisibility(View.VISIBLE);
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Stops the server if the activity goes away while the dialog is still open.
		if(server != null)
			server.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {//类型

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}
}
