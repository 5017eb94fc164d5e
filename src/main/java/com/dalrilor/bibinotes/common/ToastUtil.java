/*
 * Shows toasts through one reused Toast, so a new message replaces the text and duration of the
 * shared toast instead of queueing behind it. Whichever call creates that toast fixes its context.
 * A y offset set through the height overload stays on it for later calls. A second, separate Toast
 * shows a custom layout with text and an optional icon, centred on screen.
 */
package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.R;

public class ToastUtil {

    /**
     * Created by the first initToast call. Later calls only change its text, duration and
     * sometimes its offset, so a Context passed later never replaces the one it was made with.
     */
    private static Toast toast;
    private static Toast toast2;

    private static Toast initToast(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(BangApplication.getInstance(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }

    private static Toast initToast(Context context, CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }
    /**
     * Keeps the current gravity and x offset and sets y to hight. Because the toast is shared and
     * the other overloads never reset gravity, that offset stays for every later show.
     */
    private static Toast initToast(Context context, CharSequence text, int duration,int hight) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
            toast.setGravity(toast.getGravity() ,toast.getXOffset() , hight);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
            toast.setGravity(toast.getGravity() ,toast.getXOffset() , hight);
        }
        return toast;
    }

    public static void show(int resId) {
        // The 2000 here is passed straight through as the toast's duration value, as in the other
        // two-argument and three-argument show overloads.
        initToast(BangApplication.getInstance(), Util.getStringRes(resId), 2000).show();
    }

    public static void show(CharSequence text) {
        initToast(BangApplication.getInstance(), text, 2000).show();
    }

    public static void show(Context context, CharSequence text) {
        initToast(context, text, 2000).show();
    }
    public static void show(int hight,CharSequence text) {
        initToast(BangApplication.getInstance(), text, 2000,hight).show();
    }


    public static void show(Context context, CharSequence text, int duration) {
        initToast(context, text, duration).show();
    }

    public static void showShort(String text) {
        // If no toast exists yet, this overload creates it with the application instance as its
        // context.
        initToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        initToast(BangApplication.getInstance().getText(resId), Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String text) {
        initToast(text, Toast.LENGTH_LONG).show();
    }

    public static void showLong(int resId) {
        initToast(BangApplication.getInstance().getText(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * toast2 is created once, but a fresh view is inflated on every call. Null or empty text shows
     * as blank, and a resId of 0 or less hides the icon.
     */
    public static Toast showToastWithImg(String text, int resId) {
        if (ToastUtil.toast2 == null)
            ToastUtil.toast2 = new Toast(BangApplication.getInstance());
        View view = LayoutInflater.from(BangApplication.getInstance()).inflate(R.layout.toast_custom, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_custom_tv);
        tv.setText((TextUtils.isEmpty(text) ? "" : text));
        ImageView iv = (ImageView) view.findViewById(R.id.toast_custom_iv);
        if (resId > 0) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(resId);
        } else {
            iv.setVisibility(View.GONE);
        }
        toast2.setView(view);
        toast2.setGravity(Gravity.CENTER, 0, 0);
        toast2.show();
        return toast2;
    }

}
