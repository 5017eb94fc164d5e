/*
 * Shows the launch screen and holds back entry to MainActivity until a stored consent flag is set.
 * When the preference ISACCECT_YINGSIZHENGCE is 0, which is also the default when nothing is
 * stored, initView opens a non-cancelable agreement dialog whose links open NormalWebview.
 * Agreeing stores 1 and moves on at once; declining opens a second dialog that either reopens the
 * first or finishes the activity. When the flag is nonzero, a Runnable posted on mHandler opens
 * MainActivity after 3000 ms. onPause removes that Runnable and onResume posts it again, so the
 * delay restarts after each return to the foreground.
 */
package com.dalrilor.bibinotes.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.model.Bijilist;

public class SplashActivity extends BaseActivity {

	/**
	 * Main-thread handler that holds the delayed launch; onPause and onResume must use this same
	 * instance to remove the callback.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Stays null on the consent-dialog path, which is how onResume and onPause know that no timer
	 * is in use.
	 */
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtil.showError("debugcrash#########", "SplashActivity 1");
		setContentView(R.layout.activity_splash);
		AppManager.getAppManager().addActivity(this);
		DebugUtil.showError("debugcrash#########", "SplashActivity 2");
		initView();
	}
	
	@Override
	public void initView() {
		// Reads the consent flag with default 0, so a first launch with nothing stored takes the
		// dialog path.
		int isAccveptYinsi = Integer.valueOf((int)SharedPreferencesUtils.getParam(this,"ISACCECT_YINGSIZHENGCE",0));
		if(isAccveptYinsi==0){
			// No timer is posted on this path; MainActivity is reached only through the agree
			// button.
			YinsiDialog();
		}else{
			DebugUtil.showInfo("debugcrash#########","#######"+3);
			mRunnable = new Runnable() {
	            @Override
	            public void run() {
	            	enterHomeActivity();
	            }
	        };

	        //使用Handler的postDelayed()方法，3秒后执行跳转到MainActivity
	        mHandler.postDelayed(mRunnable, 3000);
		}
		DebugUtil.showInfo("connect_identify", "connect_identify  "+Constants.connect_identify+"  "+Constants.connect_mac);

     	// Runs on both paths, before the timer fires or any dialog answer is given.
     	Bijilist.initData();
		DebugUtil.showError("debugcrash#########", "SplashActivity 3");

	}
	
	/**
	 * Builds the agreement text in tx from plain text and two spans, each clickable over its whole
	 * length. Each span opens NormalWebview with a "title" and a "url" extra, one for the user
	 * agreement and one for the privacy policy.
	 */
	public void createLink(TextView tx) {
        SpannableString spanableInfo1 = new SpannableString("<<棒棒手记用户协议>>");
		spanableInfo1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(SplashActivity.this,NormalWebview.class);
				intent.putExtra("title", Util.getStringRes(R.string.tab_mine_zhengce));
				intent.putExtra("url", "https://www.handnotes.example/shiyongtiaokuan.html");
                startActivity(intent);
            }
            }, 0, spanableInfo1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spanableInfo2 = new SpannableString("<<棒棒手记隐私政策>>");
		spanableInfo2.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				Intent intent = new Intent(SplashActivity.this,NormalWebview.class);
				intent.putExtra("title", Util.getStringRes(R.string.tab_mine_yinsi));
				intent.putExtra("url", "https://www.handnotes.example/yingsichengce.html");
				startActivity(intent);
			}
		}, 0, spanableInfo2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tx.setText("欢迎使用棒棒手记！\n请仔细阅读");
        tx.append(spanableInfo1);
        tx.append("与");
        tx.append(spanableInfo2);
        tx.append(".应用运行期间，我们将严格按照政策保护你的个人信息，感谢你的信任。");
        // Without LinkMovementMethod the ClickableSpan onClick handlers would not receive taps.
        tx.setMovementMethod(LinkMovementMethod.getInstance());
    }


	/**
	 * Agreement dialog; because setCanbecancle(false) is set, it can only be left through one of
	 * its two buttons.
	 */
	public void YinsiDialog() {
		DialogCommon.Builder customBuilder = new DialogCommon.Builder(this);
		customBuilder.setTitle("温馨提示");
		View viewinflater =  LayoutInflater.from(this).inflate(R.layout.text_click, null);
		customBuilder.setContentView(viewinflater);
		TextView tx =(TextView) viewinflater.findViewById(R.id.tx_text);
		createLink(tx);
		customBuilder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Persisting 1 before leaving means later launches skip this dialog and
						// take the 3-second timer path instead.
						SharedPreferencesUtils.setParam(SplashActivity.this,"ISACCECT_YINGSIZHENGCE",1);
						
						// No delay on this path; enterHomeActivity finishes the splash before this
						// dialog is dismissed.
						enterHomeActivity();
						dialog.dismiss();
					}
				});
		customBuilder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The follow-up dialog is opened before this one is dismissed, so some dialog
				// stays on screen throughout.
				ConfirmDialog();
				dialog.dismiss();
			}
		});
		customBuilder.setCanbecancle(false);
		Dialog fivedialog = customBuilder.create();
		
		fivedialog.show();
	}

	/**
	 * Second chance after a refusal. "再看看" rebuilds a fresh agreement dialog through YinsiDialog.
	 * "退出" finishes the activity with nothing saved, so the next launch asks again.
	 */
	public void ConfirmDialog() {
		DialogCommon.Builder customBuilder = new DialogCommon.Builder(this);
		customBuilder.setTitle("温馨提示");
		customBuilder.setMessage("你需要同意用户协议与隐私协议，我们才能继续为你提供服务。");

		customBuilder.setPositiveButton("再看看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                YinsiDialog();
				dialog.dismiss();
			}
		});
		customBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		customBuilder.setCanbecancle(false);
		Dialog fivedialog = customBuilder.create();

		fivedialog.show();
	}
	
	
	/**
	 * Shared exit for the timer and the agree button; finish takes the splash off the back stack,
	 * so Back from MainActivity does not return here.
	 */
	private void enterHomeActivity() {
		DebugUtil.showError("debugcrash#########", "SplashActivity 4");
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		DebugUtil.showError("debugcrash#########", "SplashActivity 5");
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugUtil.showError("debugcrash#########", "SplashActivity onResume %1");
		// removeCallbacks first keeps a single pending launch. On the first resume it replaces the
		// post made in initView, so the wait starts again at 3000 ms.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 3000);
		}
		DebugUtil.showError("debugcrash#########", "SplashActivity onResume %2");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the launch while the activity is in the background; onResume posts it again.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		DebugUtil.showError("debugcrash#########", "SplashActivity onPause %1");
		DebugUtil.showError("debugcrash#########", "SplashActivity onPause %1");
	}
}
