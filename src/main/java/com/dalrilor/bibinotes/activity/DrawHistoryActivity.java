/*
 * Replays the handwritten strokes of one note page and can render a chosen stretch of that replay
 * into an MP4. Setup loads the page and its strokes, maps each pen point to screen pixels, and
 * builds per-stroke drawing steps. A Timer posts a tick to the UI thread every 8 ms, and each tick
 * draws the next step while play is on. Seeking and the range bar move a shared pair of cursors
 * (stroke index and step index) plus a point counter, which the timer tick and the frame provider
 * both read and advance. For video, this activity is also the frame provider: the encoder asks it
 * for a count, then frames, then reports progress.
 */
package com.dalrilor.bibinotes.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.BitmapUtils;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DrawPointUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ShareCommond;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.PointDoInter;
import com.dalrilor.bibinotes.model.TrackPoint;
import com.dalrilor.bibinotes.view.HistoryDrawView;
import com.dalrilor.bibinotes.view.PhotoCropView;
import com.dalrilor.bibinotes.view.SeekRangeBar;
import com.yaphetzhao.bitmapstomp4.IYapVideoProvider;
import com.yaphetzhao.bitmapstomp4.YapVideoEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the activity role, it implements the encoder's provider interface, so size(), next() and
 * progress(float) are called by YapVideoEncoder once StartMovie starts it.
 */
public class DrawHistoryActivity extends BaseActivity implements OnClickListener, IYapVideoProvider<Bitmap> {


    ImageView btn_share;
    TextView txt_movie;
    Paint mDrawpaint;
    String pageid = "";
    HistoryDrawView drawView;
    HistoryDrawView drawViewformovie;
    RelativeLayout rl_img_crop;
    PhotoCropView img_crop;
    SeekRangeBar srb_select;
    Timer timer = new Timer();
    boolean isplay = false;
    boolean islast = false;
    BijiPage bijiPage;
    /**
     * Drawing steps for each stroke, built from pacageData by DrawPointUtil.DoAllScaleInter; index
     * i here belongs to the stroke at index i in pacageData.
     */
    List<List<PointDoInter>> ll_packageData;

    /**
     * Total of (points per stroke minus one) over all strokes; the percentages from the seek bar
     * and range bar are scaled against it.
     */
    int pointsize = 0;

    /**
     * Counts the steps drawn since the last reset; it is compared with pointend and drives the
     * seek bar position.
     */
    int pointindex = 0;

    /**
     * Replay cursor, shared by the timer tick, drawBiHua and drawBitmap: the stroke in
     * ll_packageData, and the next step inside that stroke.
     */
    int pacageDataindex = 0;
    int pointDataindex = 0;

    List<PacageData> pacageData;

    /**
     * Size of the page once fitted into the drawing area, and the offset that centers it, all in
     * screen pixels.
     */
    float page_width_forscreen;
    float page_height_forscreen;
    float offetx;
    float offety;


    float page_width = 0;
    float page_height = 0;

    /**
     * Set while a seek redraw runs, so the timer tick does not step the cursor during that redraw.
     */
    boolean isclickplay = false;

    SeekBar pgb_history;
    /**
     * Range bar ends as percentages from 0 to 100; platstart is where a replay restarts once it
     * reaches the end.
     */
    double platstart = 0;
    double platend = 100;
    /**
     * Last step index allowed. It stays -1 until the range bar first reports a change, and while
     * it is -1 every advance attempt resets the cursor and sets islast.
     */
    int pointend = -1;
    Bitmap pagebg = null;
    int real_width = 0;
    int real_height = 0;
    int max_time = 1;
    Button btn_moviecreate;
    ProgressDialog pd;

    ImageView img_play;
    LinearLayout ll_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawhistory);
        AppManager.getAppManager().addActivity(this);
        initView();


    }


    @Override
    public void initView() {
        super.initView();
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        txt_movie = (TextView) findViewById(R.id.txt_movie);
        txt_movie.setOnClickListener(this);
        mDrawpaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mDrawpaint.setStyle(Paint.Style.STROKE);
        mDrawpaint.setColor(Color.BLACK);
        mDrawpaint.setAntiAlias(true);
        mDrawpaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        mDrawpaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too

        srb_select = (SeekRangeBar) findViewById(R.id.srb_select);
        srb_select.setEditable(true);

        drawView = (HistoryDrawView) findViewById(R.id.img_page);
        ll_play = (LinearLayout) findViewById(R.id.ll_play);
        img_play = (ImageView) findViewById(R.id.img_play);
        pgb_history = (SeekBar) findViewById(R.id.pgb_history);
        btn_moviecreate = (Button) findViewById(R.id.btn_moviecreate);
        rl_img_crop = (RelativeLayout) findViewById(R.id.rl_img_crop);
        img_crop = (PhotoCropView) findViewById(R.id.img_crop);
        pgb_history.setProgress(0);
        //获取传递过来的值
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageid = bundle.getString("id");
        }

        // With no matching page the activity finishes and returns, so nothing below runs with a
        // null page.
        bijiPage = BijiPage.selectOne(pageid);
        if (bijiPage == null) {
            ToastUtil.show("没有指定笔记");
            finish();
            return;
        }
        // Strokes must be loaded before setInitPage, which maps their points and builds
        // ll_packageData from them.
        pacageData = DataFileUtil.readdata(this, bijiPage.getFileurl(), bijiPage.getPageno());

        setInitPage(bijiPage, this);

        // For example, strokes of 5 and 3 points give 5 + 3 - 2 = 6.
        pointsize = 0;
        for (int i = 0; i < pacageData.size(); i++) {
            Log.d("IYapVideoProvider", " pointsize### " + pacageData.get(i).getPlist().size());
            pointsize += pacageData.get(i).getPlist().size();
        }
        pointsize -= pacageData.size();
        // Until a movie range is chosen, the frame count reported to the encoder equals the full
        // replay length.
        moviesize = pointsize;
        for (int i = 0; i < ll_packageData.size(); i++) {
            Log.d("IYapVideoProvider", " pointsize###### " + ll_packageData.get(i).size());
        }
        Log.d("IYapVideoProvider", " pointsize " + pointsize);
        drawView.CreatePaint();
        // The task fires every 8 ms on the Timer's own thread and posts its work to the UI thread.
        // Each run draws at most one segment.
        timer.schedule(task, 0, 8);
        // Used after a region crop: starts a cropped movie over the range saved the last time the
        // movie option was picked.
        btn_moviecreate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_moviecreate.setVisibility(View.GONE);
                StartMovie(dend, dstart, false);

            }
        });
        // Toggles play and pause for the timer tick. If the last replay reached its end, the
        // canvas and cursor are cleared first.
        ll_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isplay) {
                    img_play.setBackgroundResource(R.mipmap.icon_pause);
                    isplay = true;

                    if (islast) {
                        clear();
                        islast = false;
                    }

                } else {
                    isplay = false;
                    img_play.setBackgroundResource(R.mipmap.icon_play);
                }
            }
        });

        // Saves the chosen range; for example, pointsize 200 with a high end of 75 gives pointend
        // 150.
        srb_select.setOnSeekBarChangeListener(new SeekRangeBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekRangeBar seekRangeBar, double progress, double progress2) {
                Log.d("srb_select", "低：" + progress + "高：" + progress2);
                platstart = progress;
                platend = progress2;
                pointend = (int) (pointsize * (float) platend / 100f);


            }
        });

        pgb_history.setOnSeekBarChangeListener(progressListener);
        // The int argument calls the float overload, because float is the more specific of the two
        // widenings. It renders the opening state and sets the cursor to the start.
        drawBitmap(0);

    }

    //计算页面的宽高，调用各种准备方法
    public void setInitPage(BijiPage page, Context context) {
        // Page size comes from the background bitmap scaled by the page dpi when that bitmap
        // loads; otherwise it comes from the page record's width and height strings.
        if ((pagebg = BitmapUtils.getPageBitmap(page.getBgfileurl())) != null) {
            float dpi = Util.getFloatByStr(page.getDpi());
            float[] wh = Util.getBitmapdpisize(context, pagebg, dpi);
            page_width = wh[0];
            page_height = wh[1];
            Log.e("page_width_forscreen ", "page_width_forscreen pagebg notnull " + pagebg.getWidth() + "  " + pagebg.getHeight());
        } else {
            Log.e("page_width_forscreen ", "page_width_forscreen pagebg null ");
            page_width = Util.getFloatByStr(page.getWidth());
            page_height = Util.getFloatByStr(page.getHeight());

        }
        float ws = Util.getScreenWidth(context);
        float hs = Util.getScreenHeight(context);
        // The drawing area is the screen minus a dp100 band in height.
        hs -= Util.getDimensRes(R.dimen.dp100);
        float c[] = Util.getC_width(context, page_width, page_height, ws, hs);

        page_width_forscreen = c[0];
        page_height_forscreen = c[1];
        // When the fitted page uses the full available height, it is centered horizontally;
        // otherwise it spans the width and is centered vertically.
        if (page_height_forscreen == hs) {
            offetx = (ws - page_width_forscreen) / 2;
            offety = 0;
        } else {
            offetx = 0;
            offety = (hs - page_height_forscreen) / 2;
        }
        // Limits the crop frame to the page's on-screen rectangle.
        img_crop.setShape((int) offetx, (int) offety, (int) (offetx + page_width_forscreen), (int) (offety + page_height_forscreen));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // Converts pen coordinates in dot units to pixels at the screen's density, using
        // densityDpi / 25.4 pixels per millimetre times the dot spacing. c_real_width and
        // c_real_height give the whole page at that same density.
        float x_scale = densityDpi / 25.4f * Constants.DOT_SPACE;
        float y_scale = densityDpi / 25.4f * Constants.DOT_SPACE;
        int c_real_width = Util.getIntByStr(page_width * densityDpi / 25.4f);
        int c_real_height = Util.getIntByStr(page_height * densityDpi / 25.4f);
        for (int i = 0; i < pacageData.size(); i++) {
            PacageData pd = pacageData.get(i);
            int size = pd.getPlist().size();
            int color = pd.getColor();
            int width = pd.getPenwidth();
            float penwidth = DrawPointUtil.getpenwidth_width(width);
            int mindotwidth = Constants.StrokeDot;
            for (int j = 0; j < size; j++) {
                TrackPoint tp = pd.getPlist().get(j);
                float pressure = tp.getPressure();
                // Points below the minimum pressure get no screen coordinates here.
                if (pressure >= Constants.MIN_PRESSURE_VALUE) {
                    float x = tp.getPoint().x * x_scale;
                    float y = tp.getPoint().y * y_scale;
                    // Scales from the full page at density to the fitted page and adds the
                    // centering offset. For example, x = 500 with a fitted width of 1000 over a
                    // real width of 2000 and offetx 40 gives 290.
                    float real_x = x * page_width_forscreen / c_real_width + offetx;
                    float real_y = y * page_height_forscreen / c_real_height + offety;
                    pacageData.get(i).getPlist().get(j).setReal_x(real_x);
                    pacageData.get(i).getPlist().get(j).setReal_y(real_y);
                }
            }
        }

        // Step building must come after the screen coordinates above are set.
        ll_packageData = DrawPointUtil.DoAllScaleInter(pacageData);

    }


    /**
     * Blanks the replay canvas and moves the cursor back to the first step of the first stroke.
     */
    public void clear() {
        drawView.clear();
        pointindex = 0;
        pacageDataindex = 0;
        pointDataindex = 0;
    }


    /**
     * Jumps the replay to a percentage. It redraws the whole page up to that point as one bitmap
     * and places the cursor so that playing resumes from there.
     */
    public void drawBitmap(double pregress) {
        // For example, pointsize 200 at 25 percent gives p = 50.
        int p = (int) (pointsize * (float) pregress / 100f);
        clear();
        int lastsize = 0;
        for (int i = 0; i < pacageData.size(); i++) {
            // Finds the stroke where the running point count reaches p. With strokes of 30 and 40
            // points and p = 50, this gives stroke 1 at offset 20. If no stroke reaches p, the
            // cursor stays at 0, 0.
            if (pacageData.get(i).getPlist().size() + lastsize >= p) {
                pacageDataindex = i;
                pointDataindex = p - lastsize;
                break;
            } else {
                lastsize += pacageData.get(i).getPlist().size();
                pacageDataindex = 0;
            }
        }
        islast = false;
        pointindex = p;
        // Renders the first p steps together with the background, in one call, into a fresh bitmap
        // for the view.
        Bitmap bi1 = DataFileUtil.drawPageBitmap(DrawHistoryActivity.this, bijiPage, p, page_width_forscreen, page_height_forscreen,
                ll_packageData, pagebg, offetx, offety);
        drawView.drawBmp(bi1);

        drawView.invalidate();
    }


    /**
     * Seeks only when the finger lifts, so dragging does not redraw the page on each change.
     */
    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!isclickplay) {
                isclickplay = true;
                int p = seekBar.getProgress();
                drawBitmap(p);
                isclickplay = false;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Does the same as the double overload. Int arguments, such as seek bar progress, resolve to
     * this one.
     */
    public void drawBitmap(float pregress) {
        int p = (int) (pointsize * pregress / 100f);
        clear();
        int lastsize = 0;
        for (int i = 0; i < pacageData.size(); i++) {
            List<TrackPoint> plist = pacageData.get(i).getPlist();
            if (plist.size() + lastsize >= p) {
                pacageDataindex = i;
                pointDataindex = p - lastsize;
                break;
            } else {
                lastsize += pacageData.get(i).getPlist().size();
                pacageDataindex = 0;
            }
        }
        Log.d("onStopTrackingTouch ", "onStopTrackingTouch " + pacageDataindex);
        islast = false;
        pointindex = p;
        Bitmap bi1 = DataFileUtil.drawPageBitmap(DrawHistoryActivity.this, bijiPage, p, page_width_forscreen, page_height_forscreen,
                ll_packageData, pagebg, offetx, offety);
        drawView.drawBmp(bi1);
        drawView.invalidate();
    }


    /**
     * Fits the page's width to height ratio into the screen minus dp100. For example, a 1080 by
     * 1800 area and a 210 by 297 page give 0.6 < 0.707, which is bound by width: 1080 by 1527. It
     * overwrites page_width and page_height.
     */
    public void calculatesize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float ws = dm.widthPixels;//获取屏幕分辨率宽度
        float hs = dm.heightPixels;
        hs -= Util.getDimensRes(R.dimen.dp100);
        float pw = Util.getIntByStr(bijiPage.getWidth());
        float ph = Util.getIntByStr(bijiPage.getHeight());
        float a_screen = ws / hs;
        float a_page = pw / ph;
        Log.d("######initDraw", "&&&&&&&" + a_screen + " * " + a_page);
        Log.d("######initDraw", "&&&&&&&" + ws + " * " + pw + " * " + hs + " * " + ph);
        int c_width, c_height;
        if (a_screen < a_page) {
            c_width = (int) ws;
            c_height = (int) (ws * ph / pw);
        } else {
            c_height = (int) hs;
            c_width = (int) (pw * hs / ph);
        }
        Log.d("######initDraw", "&&&&&&&" + c_width + " * " + c_height);
        page_width = c_width;
        page_height = c_height;
    }

    /**
     * Gives the encoder one frame per call by drawing at most one step onto the replay canvas and
     * returning the canvas bitmap. It returns null, and resets the cursor with islast set, once
     * the cursor runs out of strokes or reaches pointend.
     */
    public Bitmap drawBiHua() {
        List<PointDoInter> ll_inter = new ArrayList<>();

        Log.d("task  ", " drawBiHuatask11  " + pacageDataindex + "   " + pointsize + "   " + (psize++) + "  " + pointDataindex);
        //遍历集合
        PacageData pkgData = null;//集合中一个笔画的集合
        boolean donext = false;
        if (pacageDataindex < ll_packageData.size()) {
            // Uses the same end test as the timer tick; pointend of -1 or a reached pointend
            // counts as the end.
            if (ll_packageData != null && ll_packageData.size() > pacageDataindex && pointindex < pointend && pointend != -1) {
                List<PointDoInter> ilist = ll_packageData.get(pacageDataindex);
                pkgData = pacageData.get(pacageDataindex);
                pkgData.getTimes();
                if (ilist != null && ilist.size() > pointDataindex) {
                    for (int j = pointDataindex; j < ilist.size(); j++) {
                        PointDoInter inter = ilist.get(j);
                        ll_inter.add(inter);
                        pointDataindex++;
                        if (inter.isIslast()) {
                            break;
                        }
                    }
                    Log.d("task  ", " drawBiHua11  " + ilist.size());
                } else {
                    Log.d("task  ", " drawBiHua22 " + pacageDataindex + "  " + pointDataindex);
                    pacageDataindex++;
                    pointDataindex = 0;
                    donext = true;
                }
            } else {
                pointindex = 0;
                pacageDataindex = 0;
                pointDataindex = 0;
                islast = true;
                Log.d("task  ", " task11  ");
                return null;
            }
        }
        // Also reached when the stroke index already starts past the last stroke, so the outer
        // test skipped everything.
        if (pkgData == null) {
            pointindex = 0;
            pacageDataindex = 0;
            pointDataindex = 0;
            Log.d("task  ", " task1133 ");
            islast = true;
            return null;
        }
        Log.d("task  ", " pointindex##   " + pointindex);
        for (int i = 0; i < ll_inter.size(); i++) {


            drawView.drawIndBmpPoint(page_width, page_height, ll_inter.get(i), pkgData.getColor(),
                    pkgData.getPentype(), pkgData.getPenwidth(), Util.getIntByStr(bijiPage.getWidth()), Util.getIntByStr(bijiPage.getHeight()), donext, offetx, offety);


        }
        // Counts this frame even when it drew nothing, which keeps pointindex in step with the
        // frames delivered.
        pointindex++;
        Bitmap bitmap = drawView.getBitmap();

        return bitmap;
    }


    int psize = 0;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, which would otherwise keep posting work to the finished activity.
        task.cancel();
        timer.cancel();
    }

    /**
     * Playback loop; each tick runs on the UI thread, so it never overlaps seek handlers or
     * clicks.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // An exception escaping here would crash the UI thread. Catching
            // it here keeps the 8 ms ticks running.
            try {
                // After a replay reaches its end, the next tick redraws the page up to the range
                // start, so playing again begins there.
                if (islast) {
                    drawBitmap(platstart);

                    islast = false;
                }
                // A paused replay or a running seek leaves the cursor untouched.
                if (isplay && !isclickplay) {

                    Log.d("task  ", " pointsize##$$   " + pacageDataindex + "   " + pointDataindex + "   " + pointindex);


                    //遍历集合
                    PacageData pkgData = null;//集合中一个笔画的集合
                    boolean donext = false;
                    List<PointDoInter> ll_inter = new ArrayList<>();//一个笔画集合中有多个点
                    PointDoInter inter = null;
                    // an exhausted stroke moves on to the next one within the same tick
                    while (pacageDataindex < ll_packageData.size()) {
                        // At pointend, or with pointend still -1, the replay ends: the cursor
                        // resets and islast is set for the next tick.
                        if (ll_packageData != null && ll_packageData.size() > pacageDataindex && pointindex < pointend && pointend != -1) {
                            List<PointDoInter> ilist = ll_packageData.get(pacageDataindex);
                            pkgData = pacageData.get(pacageDataindex);
                            pkgData.getTimes();
                            if (ilist != null && ilist.size() > pointDataindex) {
                                for (int j = pointDataindex; j < ilist.size(); j++) {
                                    inter = ilist.get(j);
                                    ll_inter.add(inter);
                                    pointDataindex++;
                                    if (inter.isIslast()) {
                                        break;
                                    }
                                }
                                Log.d("task  ", " task1122  " + ilist.size());
                                break;
                            } else {
                                Log.d("task  ", " task33  " + pacageDataindex + "  " + pointDataindex);
                                pacageDataindex++;
                                pointDataindex = 0;
                                donext = true;
                            }
                        } else {
                            pointindex = 0;
                            pacageDataindex = 0;
                            pointDataindex = 0;
                            islast = true;
                            Log.e("task  ", " pointsize##** 1111   ");
                            return;
                        }
                    }
                    // Reached when the loop ran past every stroke or nothing was drawn; this is
                    // handled as the end of the replay.
                    if (pkgData == null || inter == null) {
                        Log.e("task  ", " pointsize##** pkgData   ");
                        pointindex = 0;
                        pacageDataindex = 0;
                        pointDataindex = 0;
                        Log.d("task  ", " task1133 ");
                        islast = true;

                        return;
                    }
                    Log.d("task  ", " task11##  " + inter.getX() + "  " + inter.getY() + "  " + inter.getPress() + " " + inter.isIsend()
                            + "  " + pacageDataindex + "  " + pointindex
                            + "  " + pointDataindex);
                    for (int i = 0; i < ll_inter.size(); i++) {

                        drawView.drawIndBmpPoint(page_width, page_height, ll_inter.get(i), pkgData.getColor(),
                                pkgData.getPentype(), pkgData.getPenwidth(), Util.getIntByStr(bijiPage.getWidth()), Util.getIntByStr(bijiPage.getHeight()), donext, offetx, offety);


                    }
                    drawView.invalidate();
                    pointindex++;
                    // For example, step 50 of 200 sets the seek bar to 25.
                    pgb_history.setProgress((int) (pointindex * 100f / pointsize));

                    Log.d("task  ", " pointsize##**   " + pacageDataindex + "   " + pointDataindex + "   " + pointindex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Handles the two title-bar actions: sharing the page, and choosing how to render a movie.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_share:
                String[] fxpt = new String[]{"qq", "微信"};
                String[] fxt = new String[]{"png", "pdf"};
                Integer[] fximgid = new Integer[]{R.mipmap.icon_default, R.mipmap.icon_weixin};
                Integer[] fxtimgid = new Integer[]{R.mipmap.icon_png, R.mipmap.icon_pdf};
                // Asks first for the platform (0 is QQ, 1 is WeChat) and then for the format.
                UtilMethod.showlistAlert(this, "分享平台选择", fxpt, fximgid, new CommonInterface() {
                    @Override
                    public void callback(int position, Object key) {

                    }

                    @Override
                    public void callback(Object obj) {
                        int platform = Util.getIntByStr(obj);
                        UtilMethod.showlistAlert(DrawHistoryActivity.this, "分享方式选择", fxt, fxtimgid, new CommonInterface() {

                            @Override
                            public void callback(int position, Object key) {

                            }

                            @Override
                            public void callback(Object obj) {
                                DrawHistoryActivity a = DrawHistoryActivity.this;
                                // The PDF choice ignores the chosen platform. PNG saves the page
                                // image and sends it to the chosen platform.
                                if (Util.getIntByStr(obj) == 1) {
                                    ShareCommond.sharePagePdf(a, "" + bijiPage.getBiji_id(), pageid);
                                } else if (platform == 0) {
                                    ShareCommond.sharetoqq(a, DataFileUtil.saveBitmapbypageidTosdcard(a, pageid));
                                } else {
                                    ShareCommond.sharetowx(a, DataFileUtil.saveBitmapbypageidTosdcard(a, pageid));
                                }
                            }
                        });
                    }
                });

                break;
            case R.id.txt_movie:
                // Turns the range bar percentages into step indexes for the movie.
                dstart = (int) (pointsize * (float) platstart / 100f);
                dend = (int) (pointsize * (float) platend / 100f);

                // At 60 frames per second and one frame per step, 60 * 60 * 4 = 14400 steps make
                // four minutes; a longer range is refused.
                if (dend -dstart> rate*60*4) {
                    ToastUtil.show("最多合成4分钟视频");
                    return;
                }
                UtilMethod.showlistAlert(this, "合成方式选择", new String[]{"整页面合成", "页面区域视频合成"}, new Integer[]{R.mipmap.icon_video,R.mipmap.icon_videocut},
                        new CommonInterface() {

                            @Override
                            public void callback(Object obj) {
                                int k = Util.getIntByStr(obj);
                                // Index 0 renders the whole page right away. Any other choice
                                // shows the crop frame and waits for the create button.
                                if (k == 0) {
                                    StartMovie(dend, dstart, true);
                                } else {
                                    ToastUtil.show("请移动四边形，裁剪要合成的区域");
                                    img_crop.setVisibility(View.VISIBLE);
                                    btn_moviecreate.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void callback(int index, Object obj) {

                            }
                        });
                break;

        }
    }


    /**
     * Step range of the last movie request; the create button reuses it.
     */
    int dstart = 0;
    int dend = 0;

    int width = 100;
    int height = 100;
    /**
     * Crop rectangle read from the crop view when a movie starts; next() cuts each frame to it.
     */
    int startx;
    int starty;
    int edgwidth;
    int edgheight;
    int moviesize = 0;
    String movieurl = "";
    boolean isfullpage = true;

    /**
     * Resets the replay and records the crop, then renders the range start and starts the encoder.
     * From that point the encoder pulls frames through next().
     */
    public void StartMovie(int dend, int dstart, boolean full) {
        // Pausing stops the timer tick from moving the cursor that drawBiHua now advances.
        isplay = false;
        clear();
        isfullpage = full;
        int x = img_crop.getStartX();
        int y = img_crop.getStartY();
        int x1 = img_crop.getEndX();
        int y1 = img_crop.getEndY();
        startx = x;
        starty = y;
        edgwidth = x1 - x;
        edgheight = y1 - y;
        Log.d("StartMovie ", " StartMovie00 " + x + " " + y + " " + x1 + " " + y1 + " " + page_width + " " + page_height);
        Log.d("StartMovie ", " StartMovie11 " + startx + " " + starty + " " + edgwidth + " " + edgheight);
        Log.d("StartMovie ", " StartMovie22 " + offetx + " " + offety + " " + page_width_forscreen + " " + page_height_forscreen);

        // The encoder asks size() for this count, so it requests exactly one frame per step in the
        // range.
        moviesize = dend - dstart;
        // Lays down the strokes before the range start, so the first frame already shows them.
        drawBitmap(platstart);
        setProcessbar();
        movieurl = FileUtil.getMoviePath(this) + "/" + Util.getPhotoFilePath() + ".mp4";
        // Frames go to a new file in the movie folder, named by Util.getPhotoFilePath(); rate is
        // passed to the encoder as its third argument.
        new YapVideoEncoder(this, new File(movieurl), rate).start();
    }

    /**
     * Shows a modal 0 to 100 bar that progress(float) updates; it cannot be cancelled.
     */
    public void setProcessbar() {

        pd = new ProgressDialog(this);
        pd.setTitle("视频生成中...");
        pd.setIcon(R.mipmap.logo);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.setProgress(0);
        pd.setMax(100);
        pd.show();
    }

    /**
     * Works through runOnUiThread, so the dialog, crop view and share are handled on the UI thread
     * whichever thread calls it. It then offers the finished file for sharing.
     */
    public void hideProcessbar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (pd != null) {
                    pd.cancel();
                    pd.hide();
                }
                img_crop.setVisibility(View.GONE);
                ToastUtil.show("视频生成成功");
                ShareCommond.sharetofriendbyfile(DrawHistoryActivity.this, movieurl);
            }
        });
    }

    /**
     * Frames per second handed to the encoder; the four-minute limit is also built from it.
     */
    int rate = 60;

    /**
     * Number of frames the encoder should request; set to the step range by StartMovie.
     */
    @Override
    public int size() {
        return moviesize;
    }

    /**
     * Draws the next step and returns it as a frame. A null from drawBiHua becomes a blank bitmap
     * of the frame size, so the encoder still gets a frame after the range ends.
     */
    @Override
    public Bitmap next() {
        Log.d("IYapVideoProvider ", "next ");
        Bitmap drawBiHua = drawBiHua();
        Bitmap bitmap = drawBiHua;
        if (isfullpage) {
            if (drawBiHua == null) {
                Log.d("IYapVideoProvider ", "next111 " + progress);
                bitmap = Bitmap.createBitmap((int) page_width_forscreen, (int) page_height_forscreen, Bitmap.Config.ARGB_8888);
            } else {
                Log.d("IYapVideoProvider ", "StartMovie44 " + drawBiHua.getWidth() + " " + drawBiHua.getHeight());
            }
        } else {
            if (drawBiHua == null) {
                Log.d("IYapVideoProvider ", "next111 " + progress);
                bitmap = Bitmap.createBitmap(edgwidth, edgheight, Bitmap.Config.ARGB_8888);
            } else {
                Log.d("IYapVideoProvider ", "StartMovie44 " + drawBiHua.getWidth() + " " + drawBiHua.getHeight());
                // Cuts the crop rectangle out of the canvas; createBitmap throws
                // IllegalArgumentException if the rectangle extends past the canvas.
                bitmap = Bitmap.createBitmap(drawBiHua, startx, starty, edgwidth, edgheight);
            }
        }

        return bitmap;
    }

    float progress = 0;

    /**
     * Receives encoding progress as a fraction; pd exists only after StartMovie has called
     * setProcessbar.
     */
    @Override
    public void progress(float p) {
        progress = p;
        // Below 1 it sets the bar, for example 0.37 becomes 37; at 1 or more it closes the dialog
        // and shares the file.
        if (p < 1) {
            pd.setProgress((int) (p * 100));
        } else {
            hideProcessbar();
        }
        Log.d("IYapVideoProvider ", "progress " + p);
    }
}
