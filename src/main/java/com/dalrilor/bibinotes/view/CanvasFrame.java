/*
 * Shows one page as a horizontal strip (LinearLayout's default orientation) of left preview image,
 * grey divider, DrawView, divider and right preview image, and turns horizontal drags into page
 * turns. While a finger is down, callers move the strip with scroller; they then call
 * scrollrefresh, which posts scrollerRunnable. That runnable steps the scroll 60 px per tick until
 * it either snaps back to 0 or settles one page width plus half the padding to either side.
 * Settling resets the shared TouchListener matrices and reports 3 for positive scroll or 2 for
 * negative through touchcallback. Bitmap and matrix calls are passed through to the DrawView.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.listener.TouchListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CanvasFrame extends LinearLayout {
    public DrawView bDrawl;
    int linewidth = 0;
    Bitmap bmp_left;
    Bitmap bmp_right;
    ImageView img_left;
    ImageView img_right;

    LinearLayout line1;
    LinearLayout line2;

    public LinearLayout layout;
    /**
     * Pixels moved on each animation tick.
     */
    public final int move_scrollx = 60;
    /**
     * Delay in milliseconds between animation ticks.
     */
    public final int move_speace = 1;
    /**
     * Added to c_width in every threshold; half of it is added to the settled page-turn position.
     */
    int paddingline = 40;
    Handler scrollerHander = new Handler();
    /**
     * Page width set by initimg; it stays 0 until then, so the thresholds depend on paddingline
     * alone.
     */
    int c_width = 0;
    public int page_index = 0;
    /**
     * Set only by the Context/CommonInterface constructor.
     */
    CommonInterface touchcallback;
    /**
     * True while the snap animation runs; scroller ignores drag positions while it is set.
     */
    boolean isScrollling = false;

    // Animates the frame after a swipe: snaps to the next/previous page or back to the current one
    Runnable scrollerRunnable = new Runnable() {
        @Override
        public void run() {
            // A finger on the screen ends the animation on this tick without changing
            // isScrollling.
            if (TouchListener.istounch) {
                return;
            }

            int scrollx = getScrollX();
            isScrollling = true;
            if (scrollx > 0) {
                // With c_width 1000 and paddingline 40 the threshold is 1040/5 = 208. From scrollx
                // 300 the view steps +60 until it reaches 980 or more, then lands at 1020.
                if (scrollx > (c_width + paddingline) * 1 / 5) {
                    if (scrollx < c_width + paddingline - move_scrollx) {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  1");
                        scrollBy(move_scrollx, 0);
                        scrollerHander.postDelayed(scrollerRunnable, move_speace);
                    } else {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  2");
                        scrollTo(c_width + paddingline / 2, 0);
                        // Fresh identity matrices make the newly shown page start without a zoom
                        // or pan.
                        TouchListener.currentMatrix = new Matrix();
                        TouchListener.matrix = new Matrix();
                        touchcallback.callback(3);
                        isScrollling = false;
                    }
                } else {
                    // Below the threshold the view steps back 60 px at a time, then snaps to
                    // exactly 0 once 60 or less remains.
                    if (scrollx > move_scrollx) {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  3");
                        scrollBy(-move_scrollx, 0);
                        scrollerHander.postDelayed(scrollerRunnable, move_speace);
                    } else {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  4");
                        scrollTo(0, 0);
                        isScrollling = false;
                    }
                }
            } else {
                // 1040 * 1 / -5 gives -208. A drag to -100 steps +60 to -40 and then snaps to 0.
                if (scrollx > (c_width + paddingline) * 1 / -5) {
                    if (scrollx < -move_scrollx) {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  5");
                        scrollBy(move_scrollx, 0);
                        scrollerHander.postDelayed(scrollerRunnable, move_speace);
                    } else {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  6");
                        scrollTo(0, 0);
                        isScrollling = false;
                    }
                } else {
                    // (c_width + paddingline) / -1 is -1040, so the bound is -980. A drag to -300
                    // steps -60 per tick until it is at or below -980, then settles at -1020.
                    if (scrollx > (c_width + paddingline) / -1 + move_scrollx) {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  7");
                        scrollBy(-move_scrollx, 0);
                        scrollerHander.postDelayed(scrollerRunnable, move_speace);
                    } else {
                        DebugUtil.showInfo("scrollerRunnable ", "scrollerRunnable  8");
                        scrollTo((c_width + paddingline / 2) * -1, 0);
                        TouchListener.currentMatrix = new Matrix();
                        TouchListener.matrix = new Matrix();
                        touchcallback.callback(2);
                        isScrollling = false;
                    }
                }
            }
        }
    };

    private Context context;

    /**
     * The XML constructors do not add the child views; only the Context/CommonInterface
     * constructor calls addWordView.
     */
    public CanvasFrame(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // ViewGroups skip onDraw by default; clearing this flag makes the view call it.
        setWillNotDraw(false);
    }

    public CanvasFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWillNotDraw(false);
    }

    /**
     * Must run after addWordView, because it casts the default LayoutParams that addView gave each
     * child. With width 1000 the left image gets margin -1020 and the right image gets right
     * margin 2020.
     */
    public void initimg(int width,int height) {
        LinearLayout.LayoutParams params = (LayoutParams) img_left.getLayoutParams();

        LinearLayout.LayoutParams params2 = (LayoutParams) img_right.getLayoutParams();
        DebugUtil.showInfo("page_width_forscreen", "page_width_forscreen frame " + width + "  " + height);
        params.width = width;
        params.height = height;
        params.leftMargin = -1 * width - 20;
        params.gravity = Gravity.CENTER;
        params2.width = width;
        params2.height = height;
        params2.rightMargin = 2 * width + 20;
        params2.gravity = Gravity.CENTER;
        img_left.setAdjustViewBounds(true);
        img_left.setScaleType(ImageView.ScaleType.FIT_XY);
        img_left.setLayoutParams(params);
        img_right.setAdjustViewBounds(true);
        img_right.setScaleType(ImageView.ScaleType.FIT_XY);
        img_right.setLayoutParams(params2);
        // Page width used by every scrollerRunnable threshold.
        c_width = width;
        /*line*/
        LinearLayout.LayoutParams lineparams = (LayoutParams) line1.getLayoutParams();
        LinearLayout.LayoutParams lineparams2 = (LayoutParams) line2.getLayoutParams();
        lineparams.height = LayoutParams.MATCH_PARENT;
        lineparams.width = 20;

        lineparams2.height = LayoutParams.MATCH_PARENT;
        lineparams2.width = 20;
        line1.setLayoutParams(lineparams);
        line2.setLayoutParams(lineparams2);
        line1.setBackgroundResource(R.color.grey);
        line2.setBackgroundResource(R.color.grey);
    }


    /**
     * Follows the finger only while no snap animation is running, so the drag and the animation do
     * not fight over the position.
     */
    public void scroller(int scrollx) {
        if (!isScrollling)
            scrollTo(scrollx, 0);
    }

    public void drawImg(String img_path_left, String img_path_right,String default_bg,String default_bg1) {
        DebugUtil.showInfo("drawImg ", "drawImg### " + img_path_left + "  ：  " + img_path_right);
        // For each side, a path reported as empty shows only the border drawable. An existing file
        // is loaded, and any other path falls back to the matching default image.
        if (!Util.isStringNull(img_path_left)) {
            if (FileUtil.isExistsFile(img_path_left))
                Glide.with(context).load(img_path_left).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_left);
            else
                Glide.with(context).load(default_bg).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_left);
        } else
            img_left.setBackgroundResource(R.drawable.border_leftright);
        if (!Util.isStringNull(img_path_right)) {
            if (FileUtil.isExistsFile(img_path_right))
                Glide.with(context).load(img_path_right).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_right);
            else
                Glide.with(context).load(default_bg1).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_right);
        } else
            img_right.setBackgroundResource(R.drawable.border_leftright);
    }

    /**
     * Starts the snap animation after 1 ms and returns the page width to the caller.
     */
    public int scrollrefresh() {
        DebugUtil.showInfo("scrollrefresh", " scrollrefresh " + getScrollX());

        scrollerHander.postDelayed(scrollerRunnable, 1);
        return c_width;

    }

    /**
     * A frame that is 1080 px wide gets a height of (int)(1.414 * 1080) = 1527 px.
     */
    public CanvasFrame(Context context, CommonInterface touchcallback) {
        super(context);
        this.context = context;
        addWordView();
        this.touchcallback = touchcallback;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, (int) (1.414 * dm.widthPixels)));
        setWillNotDraw(false);

    }

    /**
     * The add order fixes the left-to-right layout: left image, divider, drawing view, divider,
     * right image.
     */
    private void addWordView() {
        img_left = new ImageView(context);
        bDrawl = new DrawView(context);
        img_right = new ImageView(context);
        line1 = new LinearLayout(context);
        line2 = new LinearLayout(context);
        this.addView(img_left);
        this.addView(line1);
        this.addView(bDrawl);
        this.addView(line2);
        this.addView(img_right);
        setBackgroundResource(R.color.grey);
        img_left.setBackgroundResource(R.drawable.border_leftright);
        img_right.setBackgroundResource(R.drawable.border_leftright);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    public int getPage_index() {
        return page_index;
    }

    public void initbitmap() {
        bDrawl.initBitmap();
    }

    public void initbitmap(boolean isSelect, boolean iscache) {
        DebugUtil.showInfo("TouchListener.istounch ", " TouchListener.istounch " + TouchListener.isdowntounch);
        bDrawl.initBitmap(isSelect, iscache);
    }

    public void initbitmap(float x, float y) {
        // Always passes true as the third argument to DrawView.
        bDrawl.initBitmap(x, y, true);
    }


    /**
     * Runs initBitmap off the UI thread. params[0] is isSelect and params[1] is iscache.
     */
    private class DrawTask extends AsyncTask<Boolean, Integer, Long> {
        @Override
        protected Long doInBackground(Boolean... params) {
            // Runs on a worker thread, not the UI thread.
            bDrawl.initBitmap(params[0], params[1]);
            return null;
        }
    }

    public void initbitmapAsyn(boolean isSelect, boolean iscache) {
        DebugUtil.showInfo("TouchListener.istounch ", " TouchListener.istounch " + TouchListener.isdowntounch);
        // The flag is set before the task is queued, so it is already true when execute returns.
        bDrawl.isdrawing = true;//set drawing flag
        // execute uses AsyncTask's default serial executor, so repeated requests run one after
        // another.
        new DrawTask().execute(isSelect, iscache);
    }

    public void initbitmapAsyn(boolean isSelect) {
        // Leaves iscache false.
        initbitmapAsyn(isSelect, false);
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    Matrix matrix = new Matrix();

    public void setMatrix(Matrix m) {
        matrix = m;
        bDrawl.SetMatrix(m);
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, such as the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });

    }

}
