/*
 * Hosts a single HistoryDrawView inside a linear layout sized to the screen width and 1.414 times
 * that height, and forwards bitmap setup and a view matrix to it. Each constructor builds the
 * child first, then fixes the layout size and enables onDraw. setMatrix stores the matrix, hands
 * the same object to the child for its coordinate mapping and schedules a redraw, while getMatrix
 * returns that stored matrix.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class HistoryCanvasFrame extends LinearLayout {
    Matrix matrix = new Matrix();

    public HistoryDrawView bDrawl;

    public LinearLayout layout;
    private Context context;

    public HistoryCanvasFrame(Context context) {
        super(context);
        this.context=context;
        addWordView();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // On a 1080-pixel-wide display the height is (int)(1080*1.414), which is 1527.
        LayoutParams params = new LayoutParams(dm.widthPixels,
                (int) (dm.widthPixels*1.414));
        setLayoutParams(params);
        // A LinearLayout skips onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);
    }

    public HistoryCanvasFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        addWordView();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        LayoutParams params = new LayoutParams(dm.widthPixels,
                (int) (dm.widthPixels*1.414));
        setLayoutParams(params);
        setWillNotDraw(false);
    }

    public HistoryCanvasFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        addWordView();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        LayoutParams params = new LayoutParams(dm.widthPixels,
                (int) (dm.widthPixels*1.414));
        setLayoutParams(params);
        setWillNotDraw(false);
    }

    private void addWordView() {
        bDrawl=new HistoryDrawView(context);
        this.addView(bDrawl);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void initbitmap(){
        bDrawl.initBitmap();
    }
    public void initbitmap(float lwidth,float lheight){
        bDrawl.initBitmap(lwidth,lheight);
    }

    /**
     * Overrides View.getMatrix, so callers get the matrix given to setMatrix, an identity matrix
     * until then, rather than the view's own transform.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;

        bDrawl.SetMatrix(this.matrix);
        // The Handler binds to the calling thread's looper, so the invalidation runs on a later
        // pass of that loop, after this call returns.
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }
    private class DrawTask extends AsyncTask<Float, Integer, Long> {
        @Override
        protected Long doInBackground(Float... params) {
            if (params == null || params.length == 0)
                bDrawl.initBitmap();
            else
                bDrawl.initBitmap(params[0].floatValue(),
                        params[1].floatValue());
            return null;
        }
    }
}
