/*
 * Keeps a crop box in view pixels, dims everything outside it and draws a white outline with a dot
 * at each corner. A down touch picks a mode from where it lands: 1 to 4 for the top-left,
 * top-right, bottom-left and bottom-right corners, 5 for inside. Each later move passes the
 * finger's whole-pixel delta to move, which shifts the edges that the mode selects. Callers place
 * the box with setShape and read it back through the four getters.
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
 * Crop rectangle drawn over the page. Dragging a corner resizes it, dragging inside moves it.
 * It stays inside the view and at least minSize wide and high.
 */
public class PhotoCropView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Box edges in view pixels. A drag keeps each edge it moves inside the view and at least 40 dp
     * from the opposite edge, but setShape stores whatever it is given.
     */
    private int startX, startY, endX, endY;
    /**
     * 0 while no drag is under way; set on ACTION_DOWN and cleared on up or cancel.
     */
    private int mode = 0;
    private float lastX, lastY;

    public PhotoCropView(Context context) {
        this(context, null);
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setShape(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        invalidate();
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        // The top and bottom bands span the full width, and the side bands span only startY to
        // endY, so the four bands meet without overlapping and leave the box itself undimmed.
        canvas.drawRect(0, 0, w, startY, paint);
        canvas.drawRect(0, endY, w, h, paint);
        canvas.drawRect(0, startY, startX, endY, paint);
        canvas.drawRect(endX, startY, w, endY, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, startY, endX, endY, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = 5 * density;
        canvas.drawCircle(startX, startY, r, paint);
        canvas.drawCircle(endX, startY, r, paint);
        canvas.drawCircle(startX, endY, r, paint);
        canvas.drawCircle(endX, endY, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float slop = 24 * density;
                boolean left = Math.abs(x - startX) < slop, right = Math.abs(x - endX) < slop;
                boolean top = Math.abs(y - startY) < slop, bottom = Math.abs(y - endY) < slop;
                // Corners are tested in a fixed order, and their 24 dp zones can overlap. On a box
                // 40 dp wide, a touch midway along the top edge is within 24 dp of both sides, so
                // it picks the top-left corner.
                if (left && top) {
                    mode = 1;
                } else if (right && top) {
                    mode = 2;
                } else if (left && bottom) {
                    mode = 3;
                } else if (right && bottom) {
                    mode = 4;
                } else if (x > startX && x < endX && y > startY && y < endY) {
                    mode = 5;
                } else {
                    mode = 0;
                    // Returning false on the down event means this view gets no more events from
                    // that gesture.
                    return false;
                }
                lastX = x;
                lastY = y;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Deltas are cut to whole pixels and lastX moves by only that much, so the
                // fractions carry over. From 100 to 100.7 gives 0, then 101.2 gives 1.
                int dx = (int) (x - lastX), dy = (int) (y - lastY);
                lastX += dx;
                lastY += dy;
                move(dx, dy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                return true;
        }
        return true;
    }

    private void move(int dx, int dy) {
        int w = getWidth(), h = getHeight();
        int min = (int) (40 * density);
        if (mode == 5) {
            // Moving keeps the box size and clamps the delta so the box stays inside the view.
            // With startX at 10, a dx of -30 becomes -10.
            dx = Math.max(-startX, Math.min(w - endX, dx));
            dy = Math.max(-startY, Math.min(h - endY, dy));
            startX += dx;
            endX += dx;
            startY += dy;
            endY += dy;
            return;
        }
        // Modes 1 and 3 move the left edge and 2 and 4 the right, while 1 and 2 move the top and 3
        // and 4 the bottom. Each edge stops at the view border and 40 dp from the opposite edge,
        // so at density 2 the box can't get narrower than 80 px.
        if (mode == 1 || mode == 3) {
            startX = Math.max(0, Math.min(endX - min, startX + dx));
        } else {
            endX = Math.min(w, Math.max(startX + min, endX + dx));
        }
        if (mode == 1 || mode == 2) {
            startY = Math.max(0, Math.min(endY - min, startY + dy));
        } else {
            endY = Math.min(h, Math.max(startY + min, endY + dy));
        }
    }
}
