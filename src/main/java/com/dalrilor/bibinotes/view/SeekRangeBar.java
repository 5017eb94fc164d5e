/*
 * Holds a low and a high value between 0 and 100 and draws them as thumbs on a grey track, with
 * the span between them coloured. A down touch chooses which thumb to drag and moves it at once.
 * Each later move maps x to a value, keeps low no greater than high and reports both values to the
 * listener. The track is inset by the 8 dp thumb radius at both ends, so the thumbs stay inside
 * the view.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range bar from 0 to 100 with two thumbs. Dragging moves the thumb nearer the touch; the
 * listener gets the low and high values, and once when it is set.
 */
public class SeekRangeBar extends View {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekRangeBar seekRangeBar, double low, double high);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private double low = 0;
    private double high = 100;
    private boolean editable = true;
    /**
     * 0 for no thumb, 1 for the low thumb, 2 for the high thumb.
     */
    private int dragging = 0;
    private OnSeekBarChangeListener listener;

    public SeekRangeBar(Context context) {
        this(context, null);
    }

    public SeekRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onProgressChanged(this, low, high);
        }
    }

    private float radius() {
        return 8 * density;
    }

    private float valueToX(double v) {
        float r = radius();
        // Maps 0..100 onto the range from r to width minus r. In a 200 px view at density 2, r is
        // 16, so the value 50 lands at 16 + 168 × 0.5 = 100.
        return (float) (r + (getWidth() - 2 * r) * v / 100);
    }

    private double xToValue(float x) {
        float r = radius();
        float w = getWidth() - 2 * r;
        // Before layout the width is 0, which makes the track width negative, so 0 is returned
        // instead of dividing by it; touches past either end clamp to 0 or 100.
        if (w <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(100, (x - r) * 100 / w));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for the thumb diameter plus the vertical padding, which resolveSize fits
        // to the parent's spec. The width takes what the spec gives.
        int h = resolveSize((int) (radius() * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float xl = valueToX(low);
        float xh = valueToX(high);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), cy, getWidth() - radius(), cy, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        canvas.drawLine(xl, cy, xh, cy, paint);
        canvas.drawCircle(xl, cy, radius(), paint);
        canvas.drawCircle(xh, cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the bar is not editable or is disabled, it declines the gesture so other views can
        // take it.
        if (!editable || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - valueToX(low));
                float dh = Math.abs(x - valueToX(high));
                // The nearer thumb wins. On a tie, which always happens when low equals high, a
                // touch left of the low thumb takes low and any other touch takes high, so merged
                // thumbs can be pulled apart in either direction.
                dragging = (dl < dh || (dl == dh && x < valueToX(low))) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moving the thumb on the down event makes a tap jump the chosen thumb to the
                // touch point.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return true;
    }

    private void moveThumb(float x) {
        double v = xToValue(x);
        if (dragging == 1) {
            // A thumb stops when it reaches the other one, so low can equal high but never pass
            // it. The listener is called on every move, even when the value has not changed.
            low = Math.min(v, high);
        } else if (dragging == 2) {
            high = Math.max(v, low);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, low, high);
        }
    }
}
