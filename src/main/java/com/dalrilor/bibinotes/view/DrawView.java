/*
 * Renders a notebook page and its pen strokes into two offscreen layers. One layer already carries
 * the current zoom and pan, for still display. The other is kept at zoom 1, and onDraw shows it
 * under the live matrix while a touch or a rebuild is under way. Callers set the page with
 * setInitPage, create paints and layers with CreatePaint or indrawing, then call initBitmap, which
 * wipes the screen layer and redraws every package through drawBmp, or pastes a page image saved
 * earlier by saveBitmap. Live pen points go through drawRealtimePoint into the pointslist queue
 * and are drawn by drawIndBmpPoint as interpolated, pressure-weighted segments. The inittime
 * stamp, the isdrawing flag and TouchListener's static touch state link these paths: a newer
 * rebuild stops an older drawBmp, and points that arrive during a rebuild or a pending double tap
 * stay queued.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.BitmapUtils;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DrawPointUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.listener.TouchListener;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.Page;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.model.PointDoInter;
import com.dalrilor.bibinotes.model.TrackPoint;
import com.dalrilor.bibinotes.model.Triangle;
import com.dalrilor.bibinotes.text.textfiledecode;

import java.util.ArrayList;
import java.util.List;

/**
 * drawBmp and the drawline methods use canvas, mcanvas, bitmap and the paints without null checks,
 * so CreatePaint must run before any drawing; SetMatrix is optional, and with no matrix strokes
 * land unscaled.
 */
public class DrawView extends AppCompatImageView {


    private static final String DEBUG = "DEBUG";

    public static int colorrodan;




    private Context context;


    private Paint mDrawpaint, mDrawpainttemp,mDrawpaintclear,mDrawpainttempclear;
    private Path mPath;


    /************************************************
     * matrix related
     ************************************************/
    private static enum State {
        NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
    };
    private State state;
    private Matrix initmarix = null;
    private Matrix prevMatrix;
    private float normalizedScale;
    /**
     * Zoom and pan handed in by SetMatrix and only read here: entries 0 and 4 are taken as the x
     * and y scale and entries 2 and 5 as the x and y translation, the MSCALE_X, MSCALE_Y, MTRANS_X
     * and MTRANS_Y slots of android.graphics.Matrix.
     */
    private Matrix matrix;
    private boolean onDrawReady;
    private boolean imageRenderedAtLeastOnce;
    private float maxScale;
    private float minScale;


    private static final float BESSEL_COEFFICIENT = 0.5f;
    /************************************************
     * matrix related
     ************************************************/



    private int mFirstX = -1, mFirstY = -1;
    private int mSecondX = -1, mSecondY = -1;
    /**
     * which way the image is filled in to ImageView
     */
    private ImageView.ScaleType mScaleType;

    int storescan = 3;
    private PointDoInter mStart = null;
    private PointDoInter mEnd = null;


    /**
     * Page being shown. With no page, drawBmp and drawBmpPoint1 draw nothing, and drawIndBmpPoint
     * reports the point as handled so it leaves the queue undrawn.
     */
    private Page mPage = null;

    /**
     * Canvas over bitmaptemp, the zoom-1 layer; coordinates are divided by the matrix scale before
     * they are drawn here.
     */
    private Canvas mcanvas;

    /**
     * bitmap is the screen layer, already panned and zoomed, and bitmaptemp the zoom-1 layer; both
     * are display-sized ARGB_8888 bitmaps made once by CreatePaint and afterwards only wiped and
     * redrawn.
     */
    private Bitmap bitmaptemp, bitmap;

    /**
     * Canvas over bitmap; segments drawn here get the matrix translation added and their width
     * multiplied by the x scale.
     */
    private Canvas canvas;
    float bitmap_dpi = 1;
    private boolean isok = true;

    /**
     * page background bitmap
     */
    Bitmap pagebg;

    int number = 0;

    /**
     * view width
     */
    public int width = 0;
    /**
     * view height
     */
    public int height = 0;

    /**
     * page offset
     */
    public float offetx = 0;
    /**
     * setInitPage sets these so the fitted page sits centred on the screen; after that call at
     * least one of the two is zero.
     */
    public float offety = 0;


    /**
     * page width
     * Is the final width that displays fills the screen in equal proportions
     */
    public float page_width_forscreen;
    /**
     * page height
     * Is the final height that displays fills the screen in equal proportions
     */
    public float page_height_forscreen;
    /**
     * page width in millimetres
     */
    public float page_width;
    /**
     * page height in millimetres
     */
    public float page_height;

    /**
     * Stamp of the latest rebuild request; drawBmp keeps its own copy and returns as soon as the
     * field differs, so each initBitmap call cancels any run it overtakes.
     */
    long inittime = 0;


    /**
     * True only while the four-argument initBitmap rebuilds: onDraw then shows the zoom-1 layer
     * under the matrix, and drawIndBmpPoint refuses points so they wait in pointslist.
     */
    public boolean isdrawing = false;
    public boolean isdrawingasy = false;


    /**
     * Live pen points not yet drawn, drained from the front by drawRealtimePoint while holding
     * this view's lock.
     */
    public List<PointData> pointslist = new ArrayList<>();


    /**
     * lastpoint, l_lastpoint and ll_lastpoint hold the newest, second and third newest accepted
     * points of the running stroke; drawIndBmpPoint draws a curve only once all three are set.
     */
    PointData lastpoint;

    PointData l_lastpoint;

    PointData ll_lastpoint;

    /**
     * Last interpolated point drawn; the next segment starts from it and takes its width from its
     * pressure, so segments from consecutive calls join up.
     */
    PointDoInter lastpdi;

    TrackPoint lasttrack;

    Triangle latriangle = null;

    int isstart = 0;

    /**
     * Colour, pen type and width of the latest drawRealtimePoint call, reused when the queue is
     * replayed with no new point.
     */
    int realtimedraw_color = 0;
    int realtimedraw_pentype = 0;
    int realtimedraw_penwidth = 0;


    /**
     * Zoom the real-time history was built at; when the matrix scale differs, drawIndBmpPoint
     * drops the history and replays the queue at the new scale.
     */
    float  mscale_x = 1;


    /**
     * Scratch list of interpolated points for one drawIndBmpPoint call, emptied at the end of each
     * call that reaches the drawing branch.
     */
    ArrayList<PointDoInter> llp = new ArrayList<PointDoInter>();

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the context is kept here; paints, layers and the page stay null until CreatePaint
        // and setInitPage run.
        this.context = context;

    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public DrawView(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Keeps a reference to the caller's matrix, not a copy, so later changes to it are seen by the
     * next draw.
     */
    public void SetMatrix(Matrix mMatrix) {
        this.matrix = mMatrix;

    }

    /**
     * Writes the zoom-1 layer under the page's image URL at the fitted page size; drawBmp reads
     * that URL back when iscache is set. Returns an empty string if there is no page, no page
     * record or no live layer, else what DataFileUtil.saveBitmap returns.
     */
    public String saveBitmap() {
        if(mPage!=null&&mPage.bijiPage!=null&&bitmaptemp!=null&&!bitmaptemp.isRecycled()){
            return DataFileUtil.saveBitmap(mPage.bijiPage.getImageurl(),bitmaptemp,(int)page_width_forscreen,(int)page_height_forscreen);
        }
        return "";
    }

    /**
     * Returns the zoom-1 layer itself, so drawing into it changes what onDraw shows during
     * gestures.
     */
    public Bitmap getTempBitmap() {

        return bitmaptemp;
    }

    /**
     * The screen layer already carries the zoom, so when no finger is down and no rebuild runs it
     * is drawn with the canvas matrix reset. Otherwise the zoom-1 layer is drawn under the live
     * matrix, so a pan or zoom shows at once without redrawing any stroke.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawReady = true;

        // Until CreatePaint has allocated the layers, only the ImageView's own content is drawn.
        if (bitmap == null) {
            return;
        } else {
            if(!TouchListener.istounch&&!isdrawing){
                //use the screen bitmap
                setLayerType(LAYER_TYPE_HARDWARE, null);
                canvas.setMatrix(null);
                setLayerType(LAYER_TYPE_NONE, null);
                canvas.drawBitmap(bitmap, 0, 0, mDrawpaintclear);

            }else{
                //use temp bitmap directly
                setLayerType(LAYER_TYPE_HARDWARE, null);
                canvas.setMatrix(matrix);
                setLayerType(LAYER_TYPE_NONE, null);
                canvas.drawBitmap(bitmaptemp, 0, 0, mDrawpaintclear);

            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        // These track the view's size, but the layers are sized from the display metrics in
        // CreatePaint, not from these fields.
        width = w;
    }

    /**
     * Builds four round-capped stroke paints, then readies both layers and fills them grey. A
     * repeat call keeps the existing bitmaps and only wipes them, so the layers keep the size from
     * the first call.
     */
    public void CreatePaint() {

        // mDrawpaint draws on the screen layer and mDrawpainttemp on the zoom-1 layer; the drawing
        // methods overwrite their colour, width, dash and transfer mode for each stroke.
        mDrawpaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mDrawpaint.setStyle(Paint.Style.STROKE);
        mDrawpaint.setStrokeWidth(Constants.StrokeWidth);
        mDrawpaint.setColor(Color.BLACK);
        mDrawpaint.setAntiAlias(true);
        mDrawpaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawpaint.setStrokeCap(Paint.Cap.ROUND);


        mDrawpainttemp = new Paint();
        mDrawpainttemp.setStyle(Paint.Style.STROKE);
        mDrawpainttemp.setStrokeWidth(Constants.StrokeWidth);
        mDrawpainttemp.setColor(Color.BLACK);
        mDrawpainttemp.setAntiAlias(true);
        mDrawpainttemp.setStrokeJoin(Paint.Join.ROUND);
        mDrawpainttemp.setStrokeCap(Paint.Cap.ROUND);


        mDrawpaint.setXfermode(null);
        mDrawpainttemp.setXfermode(null);


        // The two paints ending in clear are used only to copy bitmaps in onDraw and drawBmp, and
        // nothing changes them after this.
        mDrawpaintclear = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mDrawpaintclear.setStyle(Paint.Style.STROKE);
        mDrawpaintclear.setStrokeWidth(Constants.StrokeWidth);
        mDrawpaintclear.setColor(Color.BLACK);
        mDrawpaintclear.setAntiAlias(true);
        mDrawpaintclear.setStrokeJoin(Paint.Join.ROUND);
        mDrawpaintclear.setStrokeCap(Paint.Cap.ROUND);


        mDrawpainttempclear = new Paint();
        mDrawpainttempclear.setStyle(Paint.Style.STROKE);
        mDrawpainttempclear.setStrokeWidth(Constants.StrokeWidth);
        mDrawpainttempclear.setColor( Color.BLACK);
        mDrawpainttempclear.setAntiAlias(true);
        mDrawpainttempclear.setStrokeJoin(Paint.Join.ROUND);
        mDrawpainttempclear.setStrokeCap(Paint.Cap.ROUND);





        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Paint bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // With the CLEAR transfer mode, drawPaint sets every pixel to transparent whatever the
        // colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        // On a repeat call the layer made earlier is wiped; the first call allocates it at the
        // display's pixel size.
        if (bitmaptemp != null) {
            mcanvas.drawPaint(paint);
        } else {

            bitmaptemp = Bitmap.createBitmap(metrics.widthPixels,
                    metrics.heightPixels,
                    Bitmap.Config.ARGB_8888);
            mcanvas = new Canvas();
            mcanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


            mcanvas.setBitmap(bitmaptemp);
        }
        if (bitmap != null) {
            canvas.drawPaint(paint);
        } else {
            bitmap = Bitmap.createBitmap(metrics.widthPixels,
                    metrics.heightPixels,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


            canvas.setBitmap(bitmap);
        }

        // Grey is the backdrop around the page; drawBmp paints the page itself over it.
        mcanvas.drawColor(Util.getColorRes(R.color.grey));
        canvas.drawColor(Util.getColorRes(R.color.grey));

        initmarix = new Matrix();
        mPath = new Path();

    }



    /**
     * Re-creates the paints, wipes both layers to grey and asks for a redraw; no strokes are
     * drawn.
     */
    public void indrawing() {
        CreatePaint();
        invalidate();

    }

    /**
     * Rebuilds the page at its fitted screen size from the point data, not from the cached image.
     */
    public void initBitmap() {

        inittime = System.currentTimeMillis();



        float width = page_width_forscreen;
        float height = page_height_forscreen;
        getResources().getDisplayMetrics();
        initBitmap(width, height, true);
    }

    /**
     * Same rebuild at the fitted size; iscache decides whether a saved page image may replace the
     * stroke pass.
     */
    public void initBitmap(boolean isSelect, boolean iscache) {

        inittime = System.currentTimeMillis();
        initBitmap(page_width_forscreen, page_height_forscreen, isSelect,iscache);

    }

    /**
     * Switches to the given page and rebuilds it from the point data. Unlike the four-argument
     * version it leaves isdrawing false and replays no queued live points afterwards.
     */
    public synchronized void initBitmap(float dx, float dy, Page page) {

        inittime = System.currentTimeMillis();
        mPage = page;

        getResources().getDisplayMetrics();
        clear();
        drawBmp(dx, dy);
        invalidate();



    }

    public void initBitmap(float dx, float dy, boolean isSelect) {


        initBitmap(dx, dy, isSelect, false);

    }

    /**
     * 全部绘制
     */
    public synchronized void initBitmap(float dx, float dy, boolean isSelect, boolean iscache) {
        // Runs (the UI thread's, the AsyncTask's) don't overlap. Stamping inittime, as most callers
        // also do before waiting here, makes a drawBmp still running stop at its next check.
        inittime = System.currentTimeMillis();
        // While this is true, live points are held back; once the rebuild ends, drawRealtimePoint
        // draws the held points over the rebuilt page.
        isdrawing = true;
        getResources().getDisplayMetrics();
        clear();
        drawBmp(dx, dy, isSelect,iscache);
        isdrawing = false;
        Log.e("pagebg ","drawRealtimePoint @@@@ ");
        drawRealtimePoint();//这句在后面绘制一下临时笔点
        invalidate();
    }
    /**
     * 页面实际像素宽度与屏幕显示宽度的比例
     * @return
     */
    public float getScale(){

        // Turns the page width from millimetres into device pixels at the screen's x dpi, at 25.4
        // mm per inch, then divides by the fitted width. Example: 210 mm at 400 dpi is about 3307
        // pixels, and with page_width_forscreen 1000 the result is about 3.31.
        float xdpi = getResources().getDisplayMetrics().xdpi;
        float finaldpis = Util.getFloatByStr(Float.valueOf(page_width))*xdpi/25.4f;
        Log.d("this.mMaxScale","this.mMaxScale "+Util.getFloatByStr(Float.valueOf(page_width))+" "+page_width+" "+page_width_forscreen+"  "+finaldpis+" "+xdpi);

        float scale = finaldpis/page_width_forscreen;
        return scale;
    }


    
    /**
     * 全部绘制
     */
    public void drawBmp(float dx, float dy, boolean isSelect, boolean iscache) {
        // drawing stops as soon as a newer initBitmap call changes this.inittime
        long inittime = this.inittime;

        // The page background (or white page) and the strokes are drawn into two fresh offscreen
        // bitmaps, grey around the page, and copied onto the layers only at the very end, so an
        // interrupted run never copies a half-drawn stroke set.
        if(mPage!=null&&mPage.getPacageData()!=null) {
            mPage.bijiPage.getUpdatebmptime();
            mPage.getPacageDataCount();
            // Looks for the image saveBitmap wrote for this page; this lookup runs even when
            // iscache is false.
            Bitmap bmp = BitmapUtils.getBitmapFromFile(mPage.bijiPage.getImageurl());
            if(iscache && bmp!=null ) {
                // The saved image is stretched into a page-sized rectangle
                // centred in bitmaptemp. Example: a width of 1080 and page_width_forscreen 1000
                // give x from 40 to 1040.
                float left = (bitmaptemp.getWidth()-page_width_forscreen)/2;
                float right = bitmaptemp.getWidth()-left;
                float top = (bitmaptemp.getHeight()-page_height_forscreen)/2;
                float bottom = bitmaptemp.getHeight()-top;
                // The cached image goes onto both layers with no matrix applied, so the screen
                // layer shows it at zoom 1 whatever the current pan.
                canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new Rect((int)left, (int)top, (int)right, (int)bottom), mDrawpaintclear);
                mcanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new Rect((int)left, (int)top, (int)right, (int)bottom), mDrawpaintclear);
            }

            // Strokes are rebuilt from the point data unless iscache is set and a saved image was found.
            if(iscache&&bmp==null || !iscache){
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // densityDpi / 25.4 gives pixels per millimetre, e.g. about 18.9 at 480 dpi;
                // multiplied by Constants.DOT_SPACE it gives the pixel size of one pen coordinate
                // unit.
                float wdpis = metrics.densityDpi/25.4f*Constants.DOT_SPACE;

                // Page size in device pixels; the per-point loop divides by it to map pen
                // coordinates into the fitted size dx by dy.
                int page_width_pixels = Util.getIntByStr(page_width * metrics.densityDpi/25.4f);
                int page_height_pixels = Util.getIntByStr(page_height * metrics.densityDpi/25.4f);


                Rect rect;

                float left =  0;
                float top =  0;

                float[] values = new float[9];
                float scale = 1;
                Matrix mMatrix = new Matrix();
                // The live matrix is copied so the whole run uses one zoom and pan even if the
                // caller's matrix changes meanwhile; with no matrix the copy stays the identity,
                // scale 1 and no offset.
                if(this.matrix!=null){
                    this.matrix.getValues(values);
                    mMatrix.setValues(values);
                    scale = values[0];
                    left = values[2];
                    top = values[5];
                }

                // pagebmp, sized like the screen layer, and pagebmp_scal, sized like the zoom-1
                // layer, collect this run's output and reach the layers only at the end.
                Bitmap pagebmp = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas pagecas = new Canvas();
                pagecas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                pagecas.setBitmap(pagebmp);
                pagecas.drawPaint(mDrawpainttemp);
                pagecas.drawColor(Util.getColorRes(R.color.grey));


                Bitmap pagebmp_scal = Bitmap.createBitmap(bitmaptemp.getWidth(),
                        bitmaptemp.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas pagecas_scal = new Canvas();
                pagecas_scal.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                pagecas_scal.setBitmap(pagebmp_scal);
                pagecas_scal.drawPaint(mDrawpainttemp);
                pagecas_scal.drawColor(Util.getColorRes(R.color.grey));

                if (pagebg != null) {

                    rect = new Rect(0, 0, pagebg.getWidth(), pagebg.getHeight());
                    // On the zoom-1 copy the background fills the fitted page rectangle at the
                    // centring offsets.
                    Rect rectscal = new Rect((int) offetx,
                            (int) offety,
                            (int) page_width_forscreen + (int) offetx,
                            (int) page_height_forscreen + (int) offety);
                    pagecas_scal.drawBitmap(pagebg, rect, rectscal, mDrawpainttempclear);


                    // Right and bottom edges of the page on screen: offset plus fitted size, times
                    // the zoom, plus the pan.
                    float screen_scale_x = scale*(offetx+page_width_forscreen)+left;//全局页面像素
                    float screen_scale_y = scale*(offety+page_height_forscreen)+top;


                    float scale_pagex = (pagebg.getWidth())/ (page_width_forscreen * scale);
                    float scale_pagey = (pagebg.getHeight())/ (page_height_forscreen * scale);

                    // The source rectangle starts at a negative offset chosen so pagebg's origin
                    // lands at offetx*scale+left on screen. Example: offetx 40, scale 2, left
                    // -100, fitted width 1000, image width 2000: the source runs from 20 to 2000
                    // onto 0 to 1980, so image x 0 falls at -20.
                    Rect rect_tmp_pagebg_scale = new Rect((int) ((offetx * scale + left) * scale_pagex * -1), (int) ((offety * scale + top) * -1 * scale_pagey),
                            pagebg.getWidth(), pagebg.getHeight());
                    Rect rect_screen_pagebg_scale = new Rect(0, 0,  (int)screen_scale_x, (int) screen_scale_y);

                    pagecas.drawBitmap(pagebg, rect_tmp_pagebg_scale, rect_screen_pagebg_scale, mDrawpainttempclear);
                } else{
                    Paint rectpaint = new Paint();
                    rectpaint.setColor(Color.WHITE);
                    rectpaint.setStyle(Paint.Style.FILL);
                    // With no background image, a white rectangle marks the page on both copies at
                    // the same place the image would take.
                    rect = new Rect((int) offetx, (int) offety, (int) page_width_forscreen + (int) offetx, (int) page_height_forscreen + (int) offety);
                    pagecas_scal.drawRect(rect, rectpaint);


                    float screen_scale_x = scale*(offetx+page_width_forscreen)+left;//全局页面像素
                    float screen_scale_y = scale*(offety+page_height_forscreen)+top;

                    Rect rect_screen_pagebg_scale = new Rect((int)(offetx*scale+left), (int)(offety*scale+top),  (int)screen_scale_x, (int) screen_scale_y);

                    pagecas.drawRect(rect_screen_pagebg_scale, rectpaint);
                }




                // First pass: each pressed point gets its position in zoomed page pixels, without
                // the pan, stored as real_x and real_y before DoAllScaleInter is called with the
                // same packages. Points below MIN_PRESSURE_VALUE keep their old position.
                for (int c = 0; c < mPage.getPacageData().size(); c++) {
                    PacageData pdata = mPage.getPacageData().get(c);
                    int data_c_plist_size = pdata.getPlist().size();
                    int pacolor = pdata.getColor();
                    float paintwidth = DrawPointUtil.getpenwidth_width(pdata.getPenwidth());
                    int dotlenth = Constants.StrokeDot;
                    mDrawpaint.setColor(pacolor);
                    mDrawpaint.setStrokeWidth(paintwidth);

                    mDrawpainttemp.setColor(pacolor);
                    mDrawpainttemp.setStrokeWidth(paintwidth);
                    if (pdata.getPentype() == Constants.PENTYPE_DOT) {
                        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dotlenth, dotlenth}, 0);
                        mDrawpaint.setPathEffect(dashPathEffect);


                        mDrawpainttemp.setPathEffect(dashPathEffect);
                    } else {
                        mDrawpaint.setPathEffect(null);
                        mDrawpainttemp.setPathEffect(null);

                        mDrawpaint.setXfermode(null);
                        mDrawpainttemp.setXfermode(null);

                    }
                    for (int b = 0; b < data_c_plist_size; b++) {


                        // A finger down while TouchListener.mIsWaitDoubleClick is zero or more, or
                        // a newer inittime, ends the run; returning skips the final copy, so
                        // nothing of this run reaches the layers.
                        if (TouchListener.isdowntounch && TouchListener.mIsWaitDoubleClick >= 0 || inittime != this.inittime) {
                            return;
                        }
                        TrackPoint p= pdata.getPlist().get(b);
                        if(p.getPressure()>=Constants.MIN_PRESSURE_VALUE ) {


                            float x = p.getPoint().x* wdpis;//全局页面像素
                            float y = p.getPoint().y* wdpis;


                            // Example: a point x of 10 with wdpis 20 is 200 pixels; with
                            // page_width_pixels 2000 and dx 1000 that maps to 100, plus offetx 40
                            // gives 140, and times scale 2 gives 280.
                            float screen_scale_x = (x*dx/page_width_pixels +offetx)*scale;//全局页面像素
                            float screen_scale_y = (y*dy/page_height_pixels +offety)*scale;

                            pdata.getPlist().get(b).setReal_x(screen_scale_x);
                            pdata.getPlist().get(b).setReal_y(screen_scale_y);




                        }
                    }


                }

                // DrawPointUtil.DoAllScaleInter returns one PointDoInter list per index; list c is
                // drawn with the colour and pen of getPacageDataByid(c), and an index with no
                // package is skipped.
                List<List<PointDoInter>> listlist =   DrawPointUtil.DoAllScaleInter(mPage.getPacageData());

                for (int c = 0; c < listlist.size(); c++) {
                    PacageData pdata = mPage.getPacageDataByid(c);
                    if(pdata==null){
                        continue;
                    }
                    List<PointDoInter> sp = listlist.get(c);
                    pdata.getTimes();
                    int data_c_plist_size = sp.size();
                    int pacolor = pdata.getColor();
                    float paintwidth = DrawPointUtil.getpenwidth_width(pdata.getPenwidth());
                    int dotlenth = Constants.StrokeDot;
                    mDrawpaint.setColor(pacolor);
                    mDrawpaint.setStrokeWidth(paintwidth);

                    mDrawpainttemp.setColor(pacolor);
                    mDrawpainttemp.setStrokeWidth(paintwidth);
                    // The dotted pen draws dashes and gaps of Constants.StrokeDot pixels each.
                    if (pdata.getPentype() == Constants.PENTYPE_DOT) {
                        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dotlenth, dotlenth}, 0);
                        mDrawpaint.setPathEffect(dashPathEffect);


                        mDrawpainttemp.setPathEffect(dashPathEffect);
                    } else {
                        mDrawpaint.setPathEffect(null);
                        mDrawpainttemp.setPathEffect(null);

                    }
                    for (int b = 0; b < data_c_plist_size; b++) {
                        if (TouchListener.isdowntounch && TouchListener.mIsWaitDoubleClick >= 0 || inittime != this.inittime) {
                            Log.e("pagebg ","drawBmp##@@  888 " + inittime + "  " +mMatrix.toString());
                            return;
                        }
                        // The first segment runs from point 0 to itself, so with round caps the
                        // start of the list shows as a dot; each later segment joins point b-1 to
                        // point b.
                        if (b == 0) {
                            mStart =  sp.get(0);
                        } else {
                            mStart =  sp.get(b-1);
                        }

                        mEnd =  sp.get(b);



                        // Each segment's width comes from its starting point's pressure and the
                        // package's pen width.
                        float getline_width = DrawPointUtil.getline_width(mStart.getPress(),pdata.getPenwidth());

                        mDrawpaint.setStrokeWidth(getline_width);
                        mDrawpainttemp.setStrokeWidth(getline_width);

                        drawline1(mStart.getX(),  mStart.getY(),mEnd.getX(),  mEnd.getY(),getline_width,mDrawpaint,mDrawpainttemp,pagecas,pagecas_scal,mMatrix);

                    }
                }
                // Checked again so a run overtaken during its last segments doesn't copy its
                // output.
                if(TouchListener.isdowntounch && TouchListener.mIsWaitDoubleClick >= 0 || inittime!=this.inittime){
                    return ;
                }
                   // prevMatrix keeps the matrix this output was drawn with; only now do the
                   // finished copies reach the two layers.
                   prevMatrix = mMatrix;
                   mcanvas.drawBitmap(pagebmp_scal, 0, 0, mDrawpaintclear);
                   canvas.drawBitmap(pagebmp, 0, 0, mDrawpaintclear);
                }





        }
    }

    public void drawBmp(float dx, float dy, boolean isSelect) {
        drawBmp(dx, dy, isSelect, false);
    }

    /**
     * Defaults: isSelect true, no cache.
     */
    public void drawBmp(float dx, float dy) {
        drawBmp(dx, dy, true);
    }


    /**
     * Replays the queue with the settings of the last call and adds no new point.
     */
    public void drawRealtimePoint() {
        drawRealtimePoint(null, this.realtimedraw_color, this.realtimedraw_pentype, this.realtimedraw_penwidth);
    }

    /**
     * 绘制缓存中的实时笔点
     */
    public void drawRealtimePoint(PointData p, int color, int pentype, int penwidth) {

        // Stored before the lock is taken, so a later replay uses the newest settings.
        this.realtimedraw_color = color;
        this.realtimedraw_pentype = pentype;
        this.realtimedraw_penwidth = penwidth;

        // The lock is the view itself, the same one the synchronized initBitmap methods hold, so a
        // rebuild and a queue drain never overlap.
        synchronized (this) {
            if(p!=null){
                pointslist.add(p);
            }

            try {
                if (p != null) {
                    DebugUtil.showInfo("drawtime##$$$$", p.getTime_stamp()+"  ");
                }


                // At most the queue's starting length is tried. A point the drawer refuses stays
                // at the head and ends this pass, so later points keep waiting behind it in order.
                int len = pointslist.size();
                for(int lz= 0 ; lz<len;lz++){

                    if(pointslist.size()>0) {//如果有值就一直往下运行
                        if(drawIndBmpPoint(pointslist.get(0), color, pentype, penwidth)) {
                            pointslist.remove(0);
                        }else {
                            break;
                        }
                    }

                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public boolean drawIndBmpPoint(PointData p,int color, int pentype, int penwidth) {

        // Uses the fitted page size as the target size.
        return drawIndBmpPoint(page_width_forscreen, page_height_forscreen, p, color, pentype, penwidth);
    }

    /**
     * 这个方法用来绘制实时笔点传递过来的数值
     *
     * @return false 表示该点暂未绘制
     */
    public boolean drawIndBmpPoint( float dx, float dy, PointData lastpoint, int colortemp, int pentype, int penwidth) {

        // The colour actually drawn comes from Util.getJiaozunPointColor for this point and the
        // given colour.
        colortemp = Util.getJiaozunPointColor(lastpoint,colortemp);

        float mscale_xtemp1 = mscale_x;
        Log.d(" inittime  ", "drawRealtimePoint mscale_xtemp ############## ");
        if (mPage != null) {
            // Returning false keeps the point queued: while a finger is down with a double tap
            // pending, or during a rebuild, which also drops the history so drawing restarts
            // cleanly after it.
            if (TouchListener.isdowntounch && TouchListener.mIsWaitDoubleClick >= 0) {
                Log.d(" inittime  ", "drawRealtimePoint @@ " + inittime + "  " + TouchListener.isdowntounch);
                return false;
            } else if (isdrawing) {
                Log.d(" inittime  ", "drawRealtimePoint isdrawing " + isdrawing);
                this.lastpoint = null;
                this.l_lastpoint = null;
                this.ll_lastpoint = null;
                lastpdi = null;
                latriangle = null;
                return false;
            } else {

                float[] values = new float[9];
                float scale = 1;
                if (this.matrix != null) {
                    this.matrix.getValues(values);
                    scale = values[0];
                }


                // A new zoom invalidates every stored real position, so the history is dropped and
                // mscale_x updated first.
                if (mscale_xtemp1 != scale) {
                    Log.d(" inittime  ", "drawRealtimePoint mscale_xtemp " + scale);
                    this.lastpoint = null;
                    this.l_lastpoint = null;
                    this.ll_lastpoint = null;
                    lastpdi = null;
                    latriangle = null;
                    mscale_x = scale;
                    // drawRealtimePoint re-enters the lock this thread already holds, since Java
                    // locks are reentrant, and drains the queue at the new scale; returning false
                    // then ends the outer drain loop.
                    drawRealtimePoint();
                    return false;
                }


                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float wdpis = metrics.densityDpi/25.4f*Constants.DOT_SPACE;

                int page_width_pixels = Util.getIntByStr(page_width * metrics.densityDpi/25.4f);
                int page_height_pixels = Util.getIntByStr(page_height * metrics.densityDpi/25.4f);


                float paintwidth = DrawPointUtil.getpenwidth_width(penwidth);
                int dotlenth = Constants.StrokeDot;
                mDrawpaint.setColor(colortemp);
                mDrawpaint.setStrokeWidth(paintwidth);

                mDrawpainttemp.setColor(colortemp);
                mDrawpainttemp.setStrokeWidth(paintwidth);
                // The dotted pen gets a dash; the CLEAR pen gets the CLEAR transfer mode, so its
                // segments erase to transparent; any other pen gets neither.
                if (pentype == Constants.PENTYPE_DOT) {
                    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dotlenth, dotlenth}, 0);
                    mDrawpaint.setPathEffect(dashPathEffect);

                    mDrawpainttemp.setPathEffect(dashPathEffect);
                } else if(pentype == Constants.PENTYPE_CLEAR){

                    mDrawpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//设置去除效果
                    mDrawpainttemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//设置去除效果

                } else {
                    mDrawpaint.setPathEffect(null);
                    mDrawpainttemp.setPathEffect(null);
                    mDrawpaint.setXfermode(null);
                    mDrawpainttemp.setXfermode(null);
                }

                // Here lastpoint is the parameter, the incoming point, which hides the field named
                // this.lastpoint. A point flagged stroke_start drops the history, so no curve
                // joins it to the previous stroke.
                if (lastpoint.stroke_start) {
                    this.lastpoint = null;
                    this.l_lastpoint = null;
                    this.ll_lastpoint = null;
                    lastpdi = null;
                    latriangle = null;
                }

                // The curve uses only the three stored points; the incoming point adds just its
                // stroke-end flag and is stored afterwards, so drawing trails the pen by those
                // points.
                if (this.ll_lastpoint != null && this.l_lastpoint != null && this.lastpoint != null ) {


                    PointData p[] = {this.ll_lastpoint, this.l_lastpoint, this.lastpoint};
                    boolean laststop = lastpoint.isStroke_end();
                    int i =0;
                    for (i = 0; i < 3; i++) {

                        // Real positions are recomputed from the current offsets and mscale_x on
                        // every call, so all three points use the same mapping.
                        float xtem = p[i].getX() * wdpis * dx / page_width_pixels;
                        float ytem = p[i].getY() * wdpis * dy / page_height_pixels;
                        p[i].setReal_x((xtem + offetx)*this.mscale_x);
                        p[i].setReal_y((ytem + offety)*this.mscale_x);

                    }

                    double distance = Math.sqrt((p[0].getReal_x() - p[1].getReal_x()) * (p[0].getReal_x() - p[1].getReal_x())
                            + (p[0].getReal_y() - p[1].getReal_y()) * (p[0].getReal_y() - p[1].getReal_y()));

                    DebugUtil.showInfo("DrawPointUtil@##@ "," end "+laststop);
                    // The interpolation count is twice the distance between the two oldest points,
                    // rounded, so points 10 pixels apart give 20 points. At 2 pixels or less only
                    // the oldest point is used, and at a stroke end the other two as well. At a
                    // stroke start, or with no previous drawn point, -1 is passed instead of the
                    // previous pressure.
                    if (distance > 2) {//如果距离比较长，就在贝塞尔曲线中间插值
                        if(p[0].isStroke_start()||this.lastpdi==null) {
                            llp.addAll(DrawPointUtil.DoInter(p, (int) (distance * 2 + 0.5), laststop, -1));
                        }else{
                            float s_last_press =  this.lastpdi.getPress();//上一个点
                            llp.addAll(DrawPointUtil.DoInter(p, (int) (distance * 2 + 0.5), laststop, s_last_press));
                        }
                    } else {
                        llp.add(new PointDoInter(p[0].getReal_x(), p[0].getReal_y(), p[0].getPress(), laststop));
                        if (laststop) {
                            llp.add(new PointDoInter(p[1].getReal_x(), p[1].getReal_y(), p[1].getPress(), true));
                            llp.add(new PointDoInter(p[2].getReal_x(), p[2].getReal_y(), p[2].getPress(), true));
                        }
                    }



                    // Each interpolated point ends a segment that starts at lastpdi. With no
                    // lastpdi, the first point starts from itself, drawing a zero-length dot.
                    for (i =0;i<llp.size();i++){

                        if(lastpdi==null) {
                            lastpdi = llp.get(i);
                        }
                        float pointX = lastpdi.getX();
                        float pointY = lastpdi.getY();
                        float lastpointX = llp.get(i).getX();
                        float lastpointY = llp.get(i).getY();


                        // As in drawBmp, width follows the segment's starting pressure.
                        float paintwidthV = DrawPointUtil.getline_width(lastpdi.getPress(),penwidth);


                        mDrawpaint.setStrokeWidth(paintwidthV);
                        mDrawpainttemp.setStrokeWidth(paintwidthV);
                        // drawtemp true draws the segment on the screen layer and the zoom-1
                        // layer.
                        drawline(pointX, pointY, lastpointX, lastpointY,paintwidthV, mDrawpaint, mDrawpainttemp,true);

                        lastpdi = llp.get(i);
                    }
                }

                llp.clear();

                // Only points at or above MIN_PRESSURE_VALUE enter the history, pushing the oldest
                // out; a lighter point empties all three slots, so the curve ends there.
                if (Constants.MIN_PRESSURE_VALUE <= lastpoint.getPress()) {
                    this.ll_lastpoint = this.l_lastpoint;
                    this.l_lastpoint = this.lastpoint;
                    this.lastpoint = lastpoint;

                }else{
                    this.ll_lastpoint = null;
                    this.l_lastpoint = null;
                    this.lastpoint = null;
                }
            }
        }

        // true also comes back when there is no page, so such points leave the queue without being
        // drawn.
        return  true;

    }


    public void drawBmpPoint1(PointData p, int color, int pentype, int penwidth) {

        // Uses the fitted page size as the target size.
        drawBmpPoint1(page_width_forscreen, page_height_forscreen, p, color, pentype, penwidth);
    }

    /**
     * 这个方法用来绘制实时笔点传递过来的数值
     */
    public void drawBmpPoint1( float dx, float dy, PointData l_lastpoint, int colortemp, int pentype, int penwidth) {

        // Straight-segment variant: each call draws one line from the stored previous point to the
        // incoming one, with no interpolation. The parameter named l_lastpoint is the incoming
        // point and hides the field of that name.
        colortemp = Util.getJiaozunPointColor(l_lastpoint,colortemp);
        if (mPage != null) {


            float[] values = new float[9];
            float scale = 1;
            if(this.matrix!=null) {
                matrix.getValues(values);
                scale = values[0];
            }
            textfiledecode.textSpeedTime1(false," 555 ");


            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int page_width_pixels = Util.getIntByStr(page_width * metrics.densityDpi/25.4f);
            int page_height_pixels = Util.getIntByStr(page_height * metrics.densityDpi/25.4f);

            float wdpis = metrics.densityDpi/25.4f*Constants.DOT_SPACE;
            // Factors that turn point coordinates into drawing coordinates: page pixels times
            // pixels per coordinate unit.
            float page_width_scale = page_width_pixels * wdpis;
            float page_height_scale = wdpis * page_height_pixels;



                float paintwidth = DrawPointUtil.getpenwidth_width(penwidth);
                int dotlenth = Constants.StrokeDot;
                mDrawpaint.setColor(colortemp);
                mDrawpaint.setStrokeWidth(paintwidth);

                mDrawpainttemp.setColor(colortemp);
                mDrawpainttemp.setStrokeWidth(paintwidth);
                if (pentype == Constants.PENTYPE_DOT) {
                    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dotlenth, dotlenth}, 0);
                    mDrawpaint.setPathEffect(dashPathEffect);

                    mDrawpainttemp.setPathEffect(dashPathEffect);
                } else {
                    mDrawpaint.setPathEffect(null);
                    mDrawpainttemp.setPathEffect(null);
                    mDrawpaint.setXfermode(null);
                    mDrawpainttemp.setXfermode(null);
                }

                //第一次 按压点
                if( this.lastpoint==null || (l_lastpoint.stroke_start )){
                    // On the first point both fields take the incoming point; at a stroke start
                    // l_lastpoint keeps the old newest point. Either way this.lastpoint becomes
                    // the incoming point, so the line below has zero length and shows as a dot.
                    if (this.lastpoint == null) {
                        this.l_lastpoint = l_lastpoint;
                    } else {
                        this.l_lastpoint = this.lastpoint;

                    }
                    this.lastpoint = l_lastpoint;
                }

                // Width follows the pressure of the point the segment starts from.
                float paintwidthV = DrawPointUtil.getline_width(this.lastpoint.getPress(),penwidth);


                mDrawpaint.setStrokeWidth(paintwidthV);
                mDrawpainttemp.setStrokeWidth(paintwidthV);
                // The seven-argument drawline draws on both layers.
                drawline(this.lastpoint.x * page_width_scale, this.lastpoint.y * page_height_scale, l_lastpoint.x * page_width_scale, l_lastpoint.y * page_height_scale, paintwidthV,mDrawpaint, mDrawpainttemp);


                this.lastpoint = l_lastpoint;
            }


    }

    /**
     * Fills triangle t on mcanvas and, when drawtemp is set, on changecanvas. The first copy is
     * drawn only when UtilMethod.isLineCross accepts the first edge against the view's size. Both
     * paints are left in FILL style with width 20.
     */
    public void drawtriangle(Triangle t, Paint mpaint, Paint mpainttemp, Canvas mcanvas, Canvas changecanvas, Boolean drawtemp) {
        mpaint.setStrokeWidth(20);
        mpainttemp.setStrokeWidth(20);
        mpaint.setStyle(Paint.Style.FILL);
        mpainttemp.setStyle(Paint.Style.FILL);
        float canvaswidth = getWidth();
        float canvasheight = getHeight();
        if (matrix == null) {
            boolean crosses = UtilMethod.isLineCross(t.x[0], t.x[1],
                    t.y[0], t.y[1], canvaswidth, canvasheight);

            if (crosses) {
                Path path = new Path();

                path.moveTo(t.x[0], t.y[0]);
                path.lineTo(t.x[1], t.y[1]);
                path.lineTo(t.x[2], t.y[2]);
                path.close(); // 使这些点构成封闭的多边形
                mcanvas.drawPath(path, mpaint);
            }
            if (drawtemp) {
                Path path = new Path();
                path.moveTo(t.x[0], t.y[0]);
                path.lineTo(t.x[1], t.y[1]);
                path.lineTo(t.x[2], t.y[2]);
                path.close(); // 使这些点构成封闭的多边形
                changecanvas.drawPath(path, mpainttemp);
            }

        } else {


            // Under a matrix, the first copy gets the translation added, while the changecanvas
            // copy divides x by the x scale and y by the y scale.
            float[] values = new float[9];
            float left = 0, top = 0, xs = 0, ys = 0;
            matrix.getValues(values);
            left = values[2];
            top = values[5];
            xs = values[0];
            ys = values[4];

            // The first copy's fill colour alternates in pairs of calls: iik1 values 0 and 1 give
            // red, 2 and 3 blue, then again.
            if (iik1 % 4 < 2) {
                mpaint.setColor(Color.RED);
            } else {
                mpaint.setColor(Color.BLUE);
            }
            iik1++;
            boolean crosses = UtilMethod.isLineCross(t.x[0] + left, t.x[1] + left,
                    t.y[0] + top, t.y[1] + top, canvaswidth, canvasheight);



            if (crosses) {
                Path path = new Path();

                path.moveTo(t.x[0] + left, t.y[0] + top);
                path.lineTo(t.x[1] + left, t.y[1] + top);
                path.lineTo(t.x[2] + left, t.y[2] + top);
                path.close(); // 使这些点构成封闭的多边形
                mcanvas.drawPath(path, mpaint);
            }
            if (drawtemp) {
                Path path = new Path();
                path.moveTo(t.x[0] / xs, t.y[0] / ys);
                path.lineTo(t.x[1] / xs, t.y[1] / ys);
                path.lineTo(t.x[2] / xs, t.y[2] / ys);
                path.close(); // 使这些点构成封闭的多边形
                changecanvas.drawPath(path, mpainttemp);
            }

        }

    }

    /**
     * Draws one segment on two canvases the caller supplies, as drawBmp does with its offscreen
     * copies. Input coordinates already include the zoom. Example: x 200 at scale 2 with a pan of
     * -50 lands at 150 on the first canvas and at 100 on the zoom-1 canvas.
     */
    public void drawline1(float startx, float starty, float stopx, float stopy,float pw,Paint mpaint, Paint mpainttemp,  Canvas mcanvas, Canvas changecanvas, Matrix mMatrix) {



        if (mMatrix == null) {
            mcanvas.drawLine(startx, starty, stopx, stopy, mpaint);
            changecanvas.drawLine(startx, starty, stopx, stopy, mpainttemp);

            // Whichever canvases were passed, mPage.bitmap is set to the screen layer field.
            if(mPage!=null) {
                mPage.bitmap = bitmap;
            }
            return ;
        } else {
            float[] values = new float[9];
            float left = 0, top = 0, xs = 0, ys = 0;
            mMatrix.getValues(values);

            float canvaswidth = mcanvas.getWidth();
            float canvasheight = mcanvas.getHeight();
            left = values[2];
            top = values[5];
            xs = values[0];
            ys = values[4];


            // The screen copy is drawn only when UtilMethod.isLineCross returns true for the
            // translated coordinates and the screen layer's size (not the view's, which is 0 when
            // a run comes before the first layout). The zoom-1 copy is always drawn.
            boolean crosses = UtilMethod.isLineCross((startx + left),
                    (stopx + left), (starty + top), (stopy + top), canvaswidth, canvasheight);
            if (crosses) {

                // Only the screen paint's width is multiplied by the x scale; the zoom-1 paint
                // keeps whatever width the caller set.
                mpaint.setStrokeWidth(pw * xs);
                mcanvas.drawLine((startx + left), (starty + top), (stopx + left), (stopy + top), mpaint);

            }
            // Both coordinates are divided by the x scale to return to zoom 1.
            changecanvas.drawLine(startx / xs, starty / xs, stopx / xs, stopy / xs, mpainttemp);

        }
    }

    /**
     * Same as the Matrix overload, but it draws on this view's own layers with the field matrix
     * and culls against the view's size. The zoom-1 copy is drawn only when drawtemp is true, with
     * its width reset to pw.
     */
    public void drawline1(float startx, float starty, float stopx, float stopy,float pw,Paint mpaint, Paint mpainttemp, Boolean drawtemp) {



        if (matrix == null) {
            canvas.drawLine(startx, starty, stopx, stopy, mpaint);
            if (drawtemp) {
                mcanvas.drawLine(startx, starty, stopx, stopy, mpainttemp);
            }
            if(mPage!=null) {
                mPage.bitmap = bitmap;
            }
            return;
        } else {
            float[] values = new float[9];
            float left = 0, top = 0, xs = 0, ys = 0;
            matrix.getValues(values);

            float canvaswidth = getWidth();
            float canvasheight = getHeight();
            left = values[2];
            top = values[5];
            xs = values[0];
            ys = values[4];


            boolean crosses = UtilMethod.isLineCross((startx + left),
                    (stopx + left), (starty + top), (stopy + top), canvaswidth, canvasheight);


            if (crosses) {
                mpaint.setStrokeWidth(pw * xs);

                canvas.drawLine((startx + left), (starty + top), (stopx + left), (stopy + top), mpaint);

            }
            if (drawtemp) {
                mpainttemp.setStrokeWidth(pw);
                mcanvas.drawLine(startx / xs, starty / xs, stopx / xs, stopy / xs, mpainttemp);
            }
        }
    }

    /**
     * Like the Boolean drawline1, except that the zoom-1 copy divides y by the y scale instead of
     * the x scale. drawIndBmpPoint draws its live strokes through this method.
     */
    public void drawline(float startx, float starty, float stopx, float stopy,float pw,Paint mpaint, Paint mpainttemp, Boolean drawtemp) {



        if (matrix == null) {
            canvas.drawLine(startx, starty, stopx, stopy, mpaint);
            if (drawtemp) {
                mcanvas.drawLine(startx, starty, stopx, stopy, mpainttemp);
            }
            if(mPage!=null) {
                mPage.bitmap = bitmap;
            }
            return;
        } else {
            float[] values = new float[9];
            float left = 0, top = 0, xs = 0, ys = 0;
            matrix.getValues(values);

            float canvaswidth = getWidth();
            float canvasheight = getHeight();
            left = values[2];
            top = values[5];
            xs = values[0];
            ys = values[4];


            float renderStartX, renderStartY, renderEndX, renderEndY;
            renderStartX = (startx + left);
            renderEndX = (stopx + left);
            renderStartY = (starty + top);
            renderEndY = (stopy + top);

            float mascletxs, mascletys;
            mascletxs = (startx) / xs;
            mascletys = (starty) / ys;
            float mascletxe, mascletye;
            mascletxe = (stopx) / xs;
            mascletye = (stopy) / ys;


            boolean crosses = UtilMethod.isLineCross((renderStartX),
                    (renderEndX), (renderStartY), (renderEndY), canvaswidth, canvasheight);


            if (crosses) {
                // The screen width grows with the zoom, e.g. width 3 at scale 2 draws 6 pixels
                // wide; the zoom-1 copy below uses pw unchanged.
                mpaint.setStrokeWidth(pw * xs);

                canvas.drawLine(renderStartX, renderStartY, renderEndX, renderEndY, mpaint);


             }
            if (drawtemp) {
                mpainttemp.setStrokeWidth(pw);
                mcanvas.drawLine(mascletxs, mascletys, mascletxe, mascletye, mpainttemp);
            }


         }
    }

    /**
     * Draws on both layers.
     */
    public void drawline(float startx, float starty, float stopx, float stopy, float pw, Paint mpaint, Paint mpainttemp) {

        drawline(startx, starty, stopx, stopy, pw, mpaint, mpainttemp, true);

    }

    public void setPageBkg(int bkgid) {
        if (bkgid < 24) {
            int pagestyle = bkgid % 8;
        }
    }



    /**
     * iik1 advances once for each drawtriangle call made under a matrix and picks that call's fill
     * colour.
     */
    int iik = 0,iik1 = 0;



    /**
     * Puts the four stored coordinates back to -1, the value they start with.
     */
    public void drawSetBegin() {
        mFirstX = -1;
        mFirstY = -1;
        mSecondX = -1;
        mSecondY = -1;
    }


    /**
     * Needs a page; with mPage null this throws NullPointerException.
     */
    public int getCurretPageNum() {
        return mPage.getPage_number();
    }


    /**
     * Loads the page background, then sets the page size and its fitted, centred size on screen;
     * drawBmp, getScale and the live drawing methods all read these fields.
     */
    public void setInitPage(Page page, Context context) {
        mPage = page;
        // The page's own background file is tried first; if it yields nothing, a bitmap chosen by
        // page type and page number is tried.
        pagebg = BitmapUtils.getPageBitmap(page.bijiPage.getBgfileurl());
        if(pagebg==null) {
            pagebg = BitmapUtils.getPageBitmap(context, "" + mPage.bijiPage.getPagetype(), "" + mPage.bijiPage.getPageno());
        }
        if (pagebg != null) {
            // With an image, the size comes from Util.getBitmapdpisize on that image and the
            // page's DPI; without one, from the page's stored width and height.
            bitmap_dpi = Util.getFloatByStr(mPage.bijiPage.getDpi());
            float bdpis[] = Util.getBitmapdpisize(context, pagebg, bitmap_dpi);

            page_width = bdpis[0];
            page_height = bdpis[1];
        } else {
            page_width = Util.getFloatByStr(mPage.bijiPage.getWidth());
            page_height = Util.getFloatByStr(mPage.bijiPage.getHeight());
        }


        float xpx = Util.getScreenWidth(context);
        float ypx = Util.getScreenHeight(context);
        float[] reale_width = Util.getC_width(context, page_width, page_height);
        page_width_forscreen = reale_width[0];
        page_height_forscreen = reale_width[1];


        // If the fitted height fills the screen, the page is centred across; otherwise it is
        // centred down. Example: on a 1080 by 2000 screen a fitted 900 by 2000 page gives offetx
        // 90 and offety 0.
        if (page_height_forscreen == ypx) {
            offetx = (xpx - page_width_forscreen) / 2f;
            offety = 0;
        } else {
            offety = (ypx - page_height_forscreen) / 2f;
            offetx = 0;
        }

    }


    public float[] getPagesize() {
        // Each call returns a new two-element array: width, then height.
        float[] pagesize = {page_width, page_height};

        return pagesize;
    }


    List<Bitmap> bmp_cach = new ArrayList<Bitmap>();


    public void getMathix() {
    }


    public void reDraw() {
    }


    private class SaveDrawTask extends AsyncTask<Float, Integer, Long> {

        @Override
        protected Long doInBackground(Float... params) {
            return null;
        }
    }


    /**
     * Wipes only the screen layer to transparent and refills it grey; the zoom-1 layer keeps its
     * content until drawBmp's final copy. Before CreatePaint it does nothing.
     */
    public void clear() {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//设置去除效果
        if (canvas != null) {
            canvas.drawPaint(mPaint);
            canvas.drawColor(Util.getColorRes(R.color.grey));
        }
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }


}
