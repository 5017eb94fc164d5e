/*
 * Lets a user tap an image to pick a color and reports that color to a listener as separate
 * channels. At construction, init reads whichever of the background or the image drawable is set
 * on its own. A solid-color drawable fixes one color, while a bitmap drawable is kept so that each
 * touch samples the pixel under the finger. onTouchEvent then splits the chosen ARGB value into
 * channels and calls the registered OnColorSelectedListener, consuming the event only when a
 * non-zero color was chosen.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorImageView extends AppCompatImageView {
    private OnColorSelectedListener mOnColorSelectedListener;
    /**
     * Set by init from the background or the image; it stays null when both or neither are set,
     * and then color and bitmap stay unset too.
     */
    Drawable drawable ;
    Bitmap bitmap ;
    int color ;
    public ColorImageView(Context context) {
        super(context);
        init();
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
        //Keep a reference to the drawable, to retrieve the color
        if (getBackground() != null && getDrawable() == null) {
            drawable = getBackground();
        } else if (getBackground() == null && getDrawable() != null) {
            //Or get it from the drawable instead
            drawable = getDrawable();
        } else {
            return;
        }

        if (drawable instanceof ColorDrawable) {
            color = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof BitmapDrawable) {
            // Only a BitmapDrawable is cast; other drawables leave no color or bitmap.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap != null) {
            //Get touch x and y position
            int x = (int) event.getX();
            int y = (int) event.getY();

            //Scale the touch position from view size to bitmap size
            int imageWith = getWidth();
            int imageHeight = getHeight();
            // Maps view coordinates to bitmap pixels by integer proportion: in a 200-pixel-wide
            // view over a 400-pixel-wide bitmap, a touch at x=50 samples column 50*400/200=100.
            int touchedX = x * bitmap.getWidth() / imageWith;
            int touchedY = y * bitmap.getHeight() / imageHeight;

            //Check if no pixel is touched
            if (touchedX < 0 || touchedX >= bitmap.getWidth() || touchedY < 0 || touchedY >= bitmap.getHeight()) {
                return false;
            }

            //Pick the pixel color
            color = bitmap.getPixel(touchedX, touchedY);
        }

        // Zero, which is fully transparent black, counts as no selection, and so does the default
        // when no color source was found, so the event is left unconsumed.
        if (color == 0) {
            return false;
        }
        if (mOnColorSelectedListener != null) {
            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // Channels are passed in r, g, b, a order, although alpha is extracted first.
            mOnColorSelectedListener.onColorSelectedL(r, g, b, a);
        }
        return true;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.mOnColorSelectedListener = onColorSelectedListener;
    }

    public interface OnColorSelectedListener {
        public void onColorSelectedL(int r, int g, int b, int a);
    }
}
