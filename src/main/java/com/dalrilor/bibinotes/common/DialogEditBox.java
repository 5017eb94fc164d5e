/*
 * Builds and shows a plain Dialog from one layout holding the prompt, the label, an input box
 * prefilled with the initial text, and OK and cancel buttons, and returns it already showing. The
 * answered flag makes the callback fire at most once: OK sets it before dismissing, and cancel,
 * back or any other cancel reports through the cancel listener only if OK has not run. Taps
 * outside the dialog do not close it.
 */
package com.dalrilor.bibinotes.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.iface.CommonInterface;

/**
 * One-line input dialog. OK gives callback(1, text); cancel or back gives callback(0, text).
 */
public class DialogEditBox {

    public static Dialog showDialog(Context context, String prompt, String label, String initial, final CommonInterface callback) {
        final Dialog dialog = new Dialog(context, R.style.CommonDialogStyle);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_editbox, null);
        ((TextView) layout.findViewById(R.id.dialog_editbox_prompt)).setText(prompt);
        ((TextView) layout.findViewById(R.id.dialog_editbox_label)).setText(label);
        final EditText edit = layout.findViewById(R.id.dialog_editbox_edit);
        edit.setText(initial);
        if (initial != null) {
            // Puts the cursor at the end of the prefilled text; a null initial leaves the box
            // empty with no selection set.
            edit.setSelection(initial.length());
        }
        // A one-element array so the inner listeners can change it.
        final boolean[] answered = {false};
        layout.findViewById(R.id.dialog_editbox_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered[0] = true;
                // dismiss, unlike cancel, does not fire the cancel listener, and the flag is
                // already set in any case.
                dialog.dismiss();
                // The text is trimmed, so "  ab " arrives as "ab".
                callback.callback(1, edit.getText().toString().trim());
            }
        });
        layout.findViewById(R.id.dialog_editbox_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss sends this button through the same listener as the
                // back key.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (!answered[0]) {
                    answered[0] = true;
                    callback.callback(0, edit.getText().toString().trim());
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (Util.getScreenWidth(context) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }
}
