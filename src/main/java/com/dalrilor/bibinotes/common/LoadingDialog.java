/*
 * Shows a full-screen loading dialog built from dialog_loading in the CustomProgressDialog style,
 * and cancels it later. Both show methods store the new dialog in one static field, so each call
 * replaces the reference. cancelDialogForLoading therefore cancels only the most recent dialog,
 * and any earlier dialog still on screen cannot be reached from here.
 */
package com.dalrilor.bibinotes.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrilor.bibinotes.R;

public class LoadingDialog {
    private static Dialog mLoadingDialog;

    /**
     * @param msg 文字内容
     * @param cancelable 是否可取消
     */
    public static Dialog showDialogForLoading(Activity context,
                                              String msg, boolean cancelable) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading, null);

        mLoadingDialog = new Dialog(context, R.style.CustomProgressDialog);

        mLoadingDialog.setCancelable(cancelable);// 是否可以用“返回键”取消

        // A touch outside never cancels the dialog, whatever cancelable is.
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    /**
     * This matches the three-argument version with cancelable set to true.
     */
    public static Dialog showDialogForLoading(Activity context){

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading, null);

        mLoadingDialog = new Dialog(context, R.style.CustomProgressDialog);

        mLoadingDialog.setCancelable(true);// 可以用“返回键”取消

        mLoadingDialog.setCanceledOnTouchOutside(false);


        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        mLoadingDialog.show();

        return mLoadingDialog;
    }

    public static void cancelDialogForLoading() {
        // Does nothing before any show. The field is cleared after cancelling.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }
}
