package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Holds the drawing frame and takes every touch itself, so its OnTouchListener sees whole
 * gestures (drag, pinch, taps) instead of the children.
 */
public class ViewDrawLinear extends LinearLayout {
    public ViewDrawLinear(Context context) {
        super(context);
    }

    public ViewDrawLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
