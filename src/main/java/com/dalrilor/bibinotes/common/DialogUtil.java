/*
 * Builds and shows a confirmation dialog from one layout, sized to 85% of the screen width, and
 * returns it already showing. Only OK reaches the callback, always with 1; the cancel button just
 * dismisses, and since no cancel listener is set, closing by back gives no callback.
 */
package com.dalrilor.bibinotes.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.iface.Callback;

/**
 * Small ready-made dialogs.
 */
public class DialogUtil {

    /** Shows msg with cancel/OK; OK closes the dialog and calls callback.callback(1). */
    public static Dialog ConfirmDialog(Context context, String msg, final Callback callback) {
        final Dialog dialog = new Dialog(context, R.style.CommonDialogStyle);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        ((TextView) layout.findViewById(R.id.dialog_confirm_message)).setText(msg);
        layout.findViewById(R.id.dialog_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null callback is allowed; OK then only closes the dialog.
                if (callback != null) {
                    callback.callback(1);
                }
            }
        });
        layout.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (Util.getScreenWidth(context) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }
}
