/*
 * Base fragment that inflates its layout once and reuses it, then calls the subclass's initView
 * and initPresenter on every onCreateView. setUserVisibleHint and onCreateView share
 * isFragmentVisible and isFirst, so onFragmentVisibleChange(true) fires the first time the
 * fragment is both visible and has a view, whichever of the two happens last; once isFirst is
 * cleared, neither path calls it again. It also wraps activity launching, the loading dialog and
 * toasts for subclasses.
 */
package com.dalrilor.bibinotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.LoadingDialog;
import com.dalrilor.bibinotes.common.ToastUtil;

public abstract class BaseFramement extends Fragment {
	
	/**
	 * Kept across view destruction, so a later onCreateView returns the same view tree instead of
	 * inflating again.
	 */
	public View rootView;

	/**
	 * fragment是否可见
	 */
	private boolean isFragmentVisible;
	/**
	 * 标志位，首次可见回调尚未触发。
	 */
	public boolean isFirst = true;

	private int count;

	 public BaseFramement() {
		
	}
	 
	public abstract int getLayoutResource();

	public abstract void initView();
	
	public abstract void initPresenter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutResource(), container, false);
		}
		Log.i("isVisible", "isFragmentVisible   " + isFragmentVisible + "   " + isFirst);
		// Covers the case where setUserVisibleHint(true) arrived before the view existed and
		// returned early.
		if (isFragmentVisible && isFirst) {
			onFragmentVisibleChange(true);
			isFirst = false;
		}
		// These run on every onCreateView, including when the cached rootView is reused.
		initView();
		initPresenter();
		return rootView;
	}

	public void onFragmentVisibleChange(boolean isVisible) {

	}

	public void onShowFragment() {

	}

	public void onUnShowFragment() {

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts a new activity
	 * 
	 * @param cls
	 */	
	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}
	


	/**
	 * Starts a new activity for result
	 * 
	 * 
	 */
	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(cls, null, requestCode);
	}

	/**
	 * Starts a new activity for result
	 * 
	 */
	public void startActivityForResult(Class<?> cls, Bundle bundle,
			int requestCode) {
		// A null bundle leaves the intent without extras; the result comes back through
		// onActivityResult.
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts a new activity with given bundle
	 * 
	 * 
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);

	}
	
	
	/**
	 * 开启等待动画
	 */
	public void startProgressDialog() {
		LoadingDialog.showDialogForLoading(getActivity());
	}
	
	
	/**
	 * 开启等待动画
	 */
	public void startProgressDialog(String msg) {
		LoadingDialog.showDialogForLoading(getActivity(), msg, true);
	}
	
	
	/**
	 * 关闭等待动画
	 */
	public void stopProgressDialog() {
		LoadingDialog.cancelDialogForLoading();
	}

	/**
	 * 吐出一个短暂显示的Toast
	 */
	public void showShortToast(String msg) {
		ToastUtil.showShort(msg);
	}
	
	public void showShortToast(int resId) {
		ToastUtil.showShort(resId);
	}
	
	public void showLongToast(int resId) {
		ToastUtil.showLong(resId);
	}
	
	public void showLongToast(String msg) {
		ToastUtil.showLong(msg);
	}
	
	public void showToastWithImg(String msg, int resId) {
		ToastUtil.showToastWithImg(msg, resId);
	}
	
	/**
	 * Same toast as showNetErrorTip(String), with the text taken from the net_error string
	 * resource.
	 */
	public void showNetErrorTip() {
		ToastUtil.showToastWithImg(getText(R.string.net_error)
				.toString(), R.mipmap.ic_wifi_off);
	}
	
	public void showNetErrorTip(String msg) {
		ToastUtil.showToastWithImg(msg, R.mipmap.ic_wifi_off);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isFragmentVisible = true;
		} else {
			isFragmentVisible = false;
		}
		// Before the view exists, only the flag is recorded; onCreateView acts on it later.
		if (rootView == null) {
			return;
		}
		if (isFirst && isFragmentVisible) {
			onFragmentVisibleChange(true);
			isFirst = false;
			return;
		}
		// Once isFirst is cleared, a visible hint leaves isFragmentVisible false, so a view
		// created afterwards does not see it as visible.
		if (isFragmentVisible) {
			isFragmentVisible = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
