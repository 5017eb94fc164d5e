/*
 * Builder collects a title, a message, optional custom and input views, up to three labelled
 * buttons and cancelability, then create() inflates one layout and wires them onto a new
 * DialogCommon. Each button is hidden unless it is given text or a listener. A listener receives
 * the dialog and the matching DialogInterface button constant, while a button with no listener
 * simply dismisses. The builder keeps the title view of the dialog it last created, so
 * setTitleText can change a dialog already on screen; create() does not show the dialog, so
 * callers call show().
 */
package com.dalrilor.bibinotes.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;

/**
 * The app's standard dialog: title, message or custom view, and up to three buttons.
 * Buttons do not close the dialog by themselves; their listeners call dismiss().
 */
public class DialogCommon extends Dialog {

    public DialogCommon(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private View editView;
        private String positiveText, negativeText, middleText;
        private DialogInterface.OnClickListener positiveListener, negativeListener, middleListener;
        private boolean cancelable = true;
        /**
         * Points at the title of the most recent create(); null before the first create.
         */
        private TextView titleView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Changes the title, also on the dialog last created by this builder. */
        public Builder setTitleText(String title) {
            this.title = title;
            if (titleView != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Custom body shown instead of the message. */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /** Input view shown below the message. */
        public Builder setEditView(View view) {
            this.editView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setmiddleButtonClickListener(String text, DialogInterface.OnClickListener listener) {
            middleText = text;
            middleListener = listener;
            return this;
        }

        public Builder setCanbecancle(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogCommon create() {
            // Each create() makes a new dialog and inflates a new layout, so one builder can
            // create several, though titleView only tracks the latest.
            final DialogCommon dialog = new DialogCommon(context, R.style.CommonDialogStyle);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
            titleView = layout.findViewById(R.id.dialog_common_title);
            titleView.setText(title);
            // A null or empty title hides the title row.
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
            TextView messageView = layout.findViewById(R.id.dialog_common_message);
            messageView.setText(message);
            // The message is hidden when it is null or when a custom content view replaces it; an
            // edit view does not hide it.
            messageView.setVisibility(message == null || contentView != null ? View.GONE : View.VISIBLE);
            FrameLayout content = layout.findViewById(R.id.dialog_common_content);
            // Both views go into the same frame, with the edit view added after the content view.
            addTo(content, contentView);
            addTo(content, editView);
            // Positive, negative and middle map to BUTTON_POSITIVE, BUTTON_NEGATIVE and
            // BUTTON_NEUTRAL, which is the value listeners receive as which.
            bindButton(dialog, layout.findViewById(R.id.dialog_common_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, layout.findViewById(R.id.dialog_common_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, layout.findViewById(R.id.dialog_common_middle), middleText, middleListener, DialogInterface.BUTTON_NEUTRAL);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // One flag covers both cases: setCanbecancle(false) blocks closing by back and by a
            // tap outside.
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // Width is 85% of the screen, e.g. 918 on a screen 1080 wide; height wraps the
                // content.
                window.setLayout((int) (Util.getScreenWidth(context) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private static void addTo(FrameLayout parent, View view) {
            if (view == null) {
                return;
            }
            // The view may still sit in a frame from an earlier create() of this builder; it is
            // detached first because addView throws for a view that already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            parent.addView(view);
        }

        private static void bindButton(final DialogCommon dialog, Button button, String text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            // A button with text but no listener shows and just dismisses; one with a listener but
            // null text shows with an empty label.
            if (text == null && listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
