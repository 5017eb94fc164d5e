/*
 * Shows a full-screen loading dialog and cancels it later through one static reference. Each show
 * call inflates the layout, creates and shows a new styled dialog and overwrites the reference.
 * cancelDialogForLoading therefore closes only the most recently shown dialog.
 */
package com.dalrilor.bibinotes.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrilor.bibinotes.R;

public class LoadingDialog
{
	/**
	 * Holds only the last dialog shown; earlier dialogs can no longer be reached from here.
	 */
	private static Dialog mLoadingDialog;
	
	/**
	 * cancelable decides whether Back cancels; a touch outside never cancels.
	 */
	public static Dialog showDialogForLoading(Activity activity,String msg,boolean cancelable)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
		mLoadingDialog = new Dialog(activity, R.style.CustomProgressDialog);//创建自定义样式dialog
		mLoadingDialog.setCancelable(cancelable);//设置是否可以通过点击Back键取消
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mLoadingDialog.show();
		return mLoadingDialog;
	}

	/**
	 * Behaves the same as the three-argument form with cancelable set to true.
	 */
	public static Dialog showDialogForLoading(Activity activity)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
		mLoadingDialog = new Dialog(activity, R.style.CustomProgressDialog);//创建自定义样式dialog
		mLoadingDialog.setCancelable(true);//设置是否可以通过点击Back键取消
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mLoadingDialog.show();
		return mLoadingDialog;
	}

	/**
	 * Does nothing if no dialog was shown yet; the reference is cleared after cancel.
	 */
	public static void cancelDialogForLoading()
	{
		if (mLoadingDialog != null) mLoadingDialog.cancel();
		mLoadingDialog = null;
	}
}
