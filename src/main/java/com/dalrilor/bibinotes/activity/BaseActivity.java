/*
 * Base for the app's activities. onCreate keeps the activity itself as mContext. initView, which
 * subclasses call after setContentView, styles the status bar and wires an optional title_back
 * view to clickback, which finishes the activity.
 */
package com.dalrilor.bibinotes.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Util;

public class BaseActivity extends Activity{

	public Context mContext;

	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * 初始化一些UI控件和点击事件

	 */
	public void initView() {
		Util.setWindowStatusBarColor(this, R.color.title_color);

		Util.setAndroidNativeLightStatusBar(this, true);

		Util.setFitSystemWindow(this, true);

		back = findViewById(R.id.title_back);

		// Layouts without a title_back view get no back handler.
		if(back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickback();
				}
			});
		}
	}

	public void clickback(){

		finish();
	}




}
