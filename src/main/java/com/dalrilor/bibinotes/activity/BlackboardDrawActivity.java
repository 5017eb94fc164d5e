/*
 * Runs the drawing screen for one notebook. It loads the notebook's pages, shows one at a time
 * through a CanvasFrame and its DrawView, and draws pen points that arrive by broadcast from
 * BledataUtil's queue. Pages are held twice: pagelist is ordered by seek-bar position, and mPages
 * is keyed by page id. page_id, pageno and pagetype name the shown page, and most page changes
 * pass through the sb_num listener into ChagePage and onConnect_clear. Each point is stored on its
 * Page, drawn live and hit-tested against printed function areas, which can change colour or
 * width, turn the page, clear it or open a video. Around this sit server fetches for page
 * backgrounds and the cover, OCR uploads, mark labels, page locking and a timer that reloads the
 * page when its stored update flag is set.
 */
package com.dalrilor.bibinotes.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.LineSpinnerAdapter;
import com.dalrilor.bibinotes.adapter.SpinnerAdapter;
import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.BijiListType;
import com.dalrilor.bibinotes.common.BitmapUtils;
import com.dalrilor.bibinotes.common.BledataUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DeviceOnlyIdUtils;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.SavePhoto;
import com.dalrilor.bibinotes.common.ShareCommond;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.httputil.PostCallback;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.iface.BijiPageInterface;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.listener.OnMarkTouchListener;
import com.dalrilor.bibinotes.listener.TouchListener;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.FunctionList;
import com.dalrilor.bibinotes.model.FunctionObj;
import com.dalrilor.bibinotes.model.Mark;
import com.dalrilor.bibinotes.model.Ocr;
import com.dalrilor.bibinotes.model.Page;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.service.BluetoothLEService;
import com.dalrilor.bibinotes.view.CanvasFrame;
import com.dalrilor.bibinotes.view.DrawView;
import com.dalrilor.bibinotes.view.LoadingDialog;
import com.dalrilor.bibinotes.view.ViewDrawLinear;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered as a global layout listener on ll_parent between onResume and onPause. onClick serves
 * the clickable views wired in initView and initMenu.
 */
public class BlackboardDrawActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    Biji biji;
    TextView btn_change;
    TextView txt_num;
    TextView btn_mark;
    ImageView img_selectcolor;
    Spinner sp_linewidth;
    Spinner sp_pentype;
    SeekBar sb_alpha;
    SeekBar sb_num;
    TextView btn_thumbnail;
    TextView txt_page;
    DrawView mDrawView;
    TextView btn_history;
    ImageView btn_share;
    /**
     * Notebook id from the launching intent. It loads biji and is passed on to FengmianActivity.
     */
    String id = "";
    String bundle_pageno = "";
    String bundle_pagetype = "";
    /**
     * Database id of the shown page and the key into mPages. It starts from the intent, then
     * follows each ChagePage and the page chosen in initDraw.
     */
    int page_id = 0;
    /**
     * Page number and paper type of the shown page. drawData compares every incoming point against
     * them and finishes the activity on a mismatch. pagetype is a string, so the point's paper
     * type is converted to a string before comparing.
     */
    long pageno = -1;
    String pagetype = "";
    /**
     * Pages in seek-bar order: index i here is sb_num progress i, and txt_num shows i + 1. The
     * list is replaced when BijiPage.selectAll answers and appended to by drawData.
     */
    List<BijiPage> pagelist = new ArrayList<BijiPage>();
    /**
     * Set to the screen size in initDraw and used as the layout size of both canvasFrame and
     * mDrawView.
     */
    float page_width = 0;
    float page_height = 0;
    /**
     * Screen size handed to TouchListener. It is refreshed in onGlobalLayout when the navigation
     * bar appears or goes.
     */
    int screen_width = 0;
    int screen_height = 0;

    /**
     * Page wrappers keyed by BijiPage id, not by position. Each Page carries the index it was
     * built with.
     */
    HashMap<Integer, Page> mPages;
    Tencent mTencent;
    ImageView img_lock;
    ViewDrawLinear ll_draw;
    LinearLayout ll_num;
    TextView txt_lost;
    RelativeLayout ll_head;
    RelativeLayout ll_head1;
    TextView txt_biaoqian_1;
    TextView txt_biaoqian_2;
    TextView txt_biaoqian_3;
    RelativeLayout ll_alpha;
    /**
     * Function areas stored for the current page number and paper type, reloaded by
     * initFunctionCode. functionAction tests points against each area's start and end bounds.
     */
    List<FunctionObj> functionlist = new ArrayList<FunctionObj>();


    /**
     * Last triggered area as "type:value", e.g. "1:3" for a width area with value 3.
     * functionAction returns early when the same string comes again, so resting the pen on one
     * area fires it once.
     */
    String functionValue = "";

    /**
     * Guard read by drawData: points that arrive while onConnect_clear is loading a page are
     * dropped.
     */
    boolean ischangepage = false;
    long frame_click_time = 0;

    TextView btn_menu_thumbnail;
    TextView btn_menu_mark;
    TextView btn_menu_share;
    TextView btn_menu_savefile;
    TextView btn_menu_ocr;
    TextView btn_menu_ocrrecord;
    TextView btn_menu_history;
    TextView tx_alpha;
    LinearLayout ll_color;
    CanvasFrame canvasFrame;
    TouchListener mTouchListener = null;
    LinearLayout ll_menu;
    HorizontalScrollView hsc_img;
    RelativeLayout title;
    RelativeLayout rl_parent;
    LinearLayout ll_parent;
    /**
     * Pen style (spinner position 0 or 1) and width (1 to 10), passed with every point to the page
     * and to the draw view. Both are restored from shared preferences in initMenu.
     */
    int pen_type = 0;
    int pen_width = 1;
    boolean ischangepagefirst = true;
    /**
     * Lets the first onItemSelected of sp_linewidth, which only reports the restored selection,
     * pass without writing preferences.
     */
    boolean ischangewidthfirst = true;
    /**
     * Last seen navigation bar state. onGlobalLayout compares against it so the rebuild runs only
     * on a change.
     */
    boolean isshowbottom = false;
    ImageView img_text;
    ImageView img_arrow;
    ImageView img_clean;
    ImageView img_color_arrow;
    LinearLayout ll_zhezhao;
    float pointwidth = 1f;

    /**
     * Time in ms of the last function-area action. functionAction ignores points that come within
     * 1000 ms of it.
     */
    long functiontime = 0;
    /**
     * Colour with alpha, rebuilt in drawData for each point from the saved default colour and
     * alpha percent.
     */
    int cr = Color.GREEN;
    /**
     * Replaced by a fresh Timer in RedrawThread and cancelled in onDestroy.
     */
    Timer Redrawtimer = new Timer();

    /**
     * From API 17 the bar counts as shown when the real display height differs from the usable
     * height; e.g. real 2340 and usable 2214 gives true. Older devices offer no real size, so the
     * bar is assumed to be present unless the device has a permanent menu key or a back key.
     */
    public boolean isNavigationBarShow(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            int navigationHeight = realSize.y - size.y;
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Called on every layout pass of ll_parent while resumed. Only a change in navigation bar
     * state re-reads the screen size and asks canvasFrame to rebuild its bitmap asynchronously.
     */
    @Override
    public void onGlobalLayout() {
        DebugUtil.showInfo("onGlobalLayout ", " onGlobalLayout ###!!! last ");
        boolean newbottom = isNavigationBarShow(this);
        if (isshowbottom != newbottom) {
            isshowbottom = newbottom;
            // re calc point
            screen_width = Util.getScreenWidth(this);
            screen_height = Util.getScreenHeight(this);
            canvasFrame.initbitmapAsyn(true);
        }
    }

    /**
     * Request 1 returns from MarkActivity and request 2 from ThumbnailActivity, both started in
     * onClick. A missing result intent or extras bundle leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Re-reads the page row and copies its mark list onto the cached Page in
                    // mPages. setMark reads only that cached copy, so without this step it would
                    // not show the stored marks.
                    String bijipageid = "" + bundle.getInt("bijipageid");
                    BijiPage bijipage = BijiPage.selectOne(bijipageid);
                    mPages.get(bijipage.getId()).bijiPage.setList_mark(bijipage.getList_mark());

                    setMark();
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Selecting the page moves sb_num, and its listener then loads the page
                    // through ChagePage.
                    int bijipageid = bundle.getInt("bijipageid");
                    setPageSelect(bijipageid);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        AppManager.getAppManager().addActivity(this);

        // Also set in onStart and onResume, and cleared in onPause.
        Constants.isDrawingStart = true;

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // id, pageno and pagetype come from the extras; page_id is optional. Bundle.getInt
            // gives 0 when the key is absent, so the check below then looks the page up by number
            // and paper type, and page_id stays 0 if no row is found.
            id = bundle.getString("id");
            bundle_pageno = bundle.getString("pageno");
            bundle_pagetype = bundle.getString("pagetype");
            pageno = Util.getLongByStr(bundle_pageno);
            pagetype = bundle_pagetype;
            page_id = bundle.getInt("page_id");
            if (!bundle.containsKey("page_id")) {
                BijiPage bijipage = BijiPage.selectOneBypageno(pageno, Util.getIntByStr(pagetype));

                if (bijipage != null) {
                    page_id = bijipage.getId();
                }
            }
        } else {
            ToastUtil.show(this, "数据错误");
            finish();
            return;
        }
        // Screen size is read before the views are found because initDraw and the TouchListener
        // use it.
        screen_width = Util.getScreenWidth(this);
        screen_height = Util.getScreenHeight(this);
        mPages = new HashMap<Integer, Page>();
        // Later steps all read biji, so an unknown id ends the activity before any view is wired.
        biji = Biji.selectOne(id);
        if (biji == null) {
            ToastUtil.show(this, "没有指定笔记");
            finish();
            return;
        }
        DebugUtil.showInfo("biji ", " bijigetPagecount " + biji.getPagecount());
        ll_parent = findViewById(R.id.ll_parent);
        title = findViewById(R.id.title);
        ll_head = findViewById(R.id.ll_head);
        ll_head1 = findViewById(R.id.ll_head1);
        ll_alpha = findViewById(R.id.ll_alpha);
        ll_zhezhao = findViewById(R.id.ll_zhezhao);
        ll_menu = findViewById(R.id.ll_menu);
        ll_color = findViewById(R.id.ll_color);
        sp_linewidth = findViewById(R.id.sp_linewidth);
        sp_pentype = findViewById(R.id.sp_pentype);
        tx_alpha = findViewById(R.id.tx_alpha);
        sb_alpha = findViewById(R.id.sb_alpha);
        sb_num = findViewById(R.id.sb_num);

        btn_history = findViewById(R.id.btn_history);
        btn_thumbnail = findViewById(R.id.btn_thumbnail);
        btn_mark = findViewById(R.id.btn_mark);
        btn_change = findViewById(R.id.btn_change);
        btn_menu_ocr = findViewById(R.id.btn_menu_ocr);
        btn_menu_ocrrecord = findViewById(R.id.btn_menu_ocrrecord);
        img_lock = findViewById(R.id.img_lock);

        ll_draw = findViewById(R.id.ll_draw);


        ll_num = findViewById(R.id.ll_num);
        txt_lost = findViewById(R.id.txt_lost);
        txt_biaoqian_1 = findViewById(R.id.txt_biaoqian_1);
        txt_biaoqian_2 = findViewById(R.id.txt_biaoqian_2);
        txt_biaoqian_3 = findViewById(R.id.txt_biaoqian_3);


        btn_menu_history = findViewById(R.id.btn_menu_history);
        btn_menu_thumbnail = findViewById(R.id.btn_menu_thumbnail);
        btn_menu_mark = findViewById(R.id.btn_menu_mark);
        btn_menu_share = findViewById(R.id.btn_menu_share);
        btn_menu_savefile = findViewById(R.id.btn_menu_savefile);
        txt_page = findViewById(R.id.txt_page);
        rl_parent = findViewById(R.id.rl_parent);

        img_arrow = findViewById(R.id.img_arrow);
        img_clean = findViewById(R.id.img_clean);
        // Each mark label gets its own touch listener bound to rl_parent. A long press on any
        // label goes to the shared delete dialog in marklongclick.
        txt_biaoqian_1.setOnTouchListener(new OnMarkTouchListener(this, rl_parent));
        txt_biaoqian_2.setOnTouchListener(new OnMarkTouchListener(this, rl_parent));
        txt_biaoqian_3.setOnTouchListener(new OnMarkTouchListener(this, rl_parent));
        btn_menu_history.setOnClickListener(this);
        btn_menu_thumbnail.setOnClickListener(this);
        btn_menu_mark.setOnClickListener(this);
        btn_menu_share.setOnClickListener(this);
        btn_menu_ocr.setOnClickListener(this);
        btn_menu_ocrrecord.setOnClickListener(this);
        btn_menu_savefile.setOnClickListener(this);
        txt_biaoqian_1.setOnLongClickListener(marklongclick);
        txt_biaoqian_2.setOnLongClickListener(marklongclick);
        txt_biaoqian_3.setOnLongClickListener(marklongclick);

        txt_num = findViewById(R.id.txt_num);

        btn_history.setOnClickListener(this);
        btn_thumbnail.setOnClickListener(this);
        btn_mark.setOnClickListener(this);
        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_change.setOnClickListener(this);
        ll_zhezhao.setOnClickListener(this);
        txt_num.setOnClickListener(this);
        ll_num.setOnClickListener(this);

        img_clean.setOnClickListener(this);
        img_lock.setOnClickListener(this);
        // initMenu must set sb_num's listener before initDraw runs, because the page query started
        // there moves sb_num. Moving it is what loads the chosen page through ChagePage, and that
        // only happens if the listener already exists.
        initMenu();
        initDraw();
        // drawData clears this while it drains points and sets it again when it finishes.
        Constants.iscansendboath = true;
        initFunctionCode();
        RedrawThread();
    }

    /**
     * Hides the title bar whatever keep is.
     */
    public void hidetab(boolean keep) {
        title.setVisibility(View.GONE);
    }

    /**
     * Toggles the title bar. The TouchListener callback calls it for action 1.
     */
    public void hidetab() {
        if (title.getVisibility() == View.VISIBLE) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the redraw timer so its task no longer posts page reloads after the activity ends.
        Redrawtimer.cancel();
        Constants.iscansendboath = true;
    }

    /**
     * Pairs with registerReceiver in onStart, so incoming points are drawn here only while the
     * activity is started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mGattUpdateReceiver);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Constants.isDrawingStart = true;
        // Registered for ACTION_RECIEVE_DBUFF only. Each such broadcast drains the point queue
        // through drawData.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // The saved alpha percent is shown at once and pushed to sb_alpha after layout through
        // post. When the value changes, the seek bar listener fires, writes the same value back
        // and re-labels it with a percent sign.
        final int alpha = (Integer) SharedPreferencesUtils.getParam(BlackboardDrawActivity.this, "default_alpha", Constants.alpha_default);
        tx_alpha.setText("" + alpha);
        sb_alpha.post(new Runnable() {
            @Override
            public void run() {
                sb_alpha.setProgress(alpha);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This local cr shadows the field and only tints the colour button. Reading the saved
        // colour on every resume keeps the button in step with the colour drawData will use.
        int cr = (Integer) SharedPreferencesUtils.getParam(this, "default_color", Constants.color_default);
        Util.setDrawColor(img_selectcolor, cr);

        Constants.isDrawingStart = true;
        // Added here and removed in onPause, so navigation bar checks run only while the screen is
        // in front.
        ll_parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugUtil.showInfo("onCreate ", " onPause ###!!! last ");
        // Writes the drawing the view currently holds before leaving. The same saveBitmap call
        // returns the image path that the OCR menu uploads.
        mDrawView.saveBitmap();

        Constants.isDrawingStart = false;
        ll_parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void initMenu() {
        // Widths 1 to 10. A width w sits at spinner position w − 1, so the saved default of 2
        // selects position 1.
        final String[] arr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        LineSpinnerAdapter adapter = new LineSpinnerAdapter(BlackboardDrawActivity.this, android.R.layout.simple_list_item_1, arr);
        sp_linewidth.setAdapter(adapter);
        sp_linewidth.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DebugUtil.showInfo("onProgressChanged ", "onConnect_clear  onItemSelected ");
                // The first callback after setSelection reports the restored width and is skipped.
                // Later picks save the width and set the global stroke width that drawing reads.
                if (!ischangewidthfirst) {
                    int width = Util.getIntByStr(arr[position]);
                    SharedPreferencesUtils.setParam(BlackboardDrawActivity.this, "default_width", width);
                    pen_width = width;
                    Constants.StrokeWidth = pen_width;
                    DebugUtil.showInfo("onConnect_clear##", "onConnect_clear222");
                }
                ischangewidthfirst = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final String[] lx = {"直线", "虚线"};
        SpinnerAdapter adapter1 = new SpinnerAdapter(BlackboardDrawActivity.this, android.R.layout.simple_list_item_1, lx);
        sp_pentype.setAdapter(adapter1);

        sp_pentype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener has no first-call guard, so the initial callback saves the
                // restored position again, which leaves the stored value as it was.
                SharedPreferencesUtils.setParam(BlackboardDrawActivity.this, "default_type", position);
                pen_type = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restored after both listeners are attached. The setSelection calls below then raise the
        // spinner callbacks handled above.
        pen_type = (Integer) SharedPreferencesUtils.getParam(BlackboardDrawActivity.this, "default_type", 0);
        pen_width = (Integer) SharedPreferencesUtils.getParam(BlackboardDrawActivity.this, "default_width", 2);
        Constants.StrokeWidth = pen_width;
        sp_pentype.setSelection(pen_type);
        sp_linewidth.setSelection(pen_width - 1);

        img_selectcolor = findViewById(R.id.img_selectcolor);
        img_selectcolor.setOnClickListener(this);
        ll_color.setOnClickListener(this);
        ll_alpha.setOnClickListener(this);
        // Alpha is stored as a percent; drawData divides it by 100, so 40 becomes 0.4.
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tx_alpha.setText(progress + "%");
                SharedPreferencesUtils.setParam(BlackboardDrawActivity.this, "default_alpha", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // mPages is still empty at this point. The real maximum is set when the page list arrives
        // in initDraw and whenever drawData adds a page.
        sb_num.setMax(mPages.size() - 1);
        sb_num.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugUtil.showInfo("onProgressChanged ", "functionAction  onProgressChanged " + (progress + 1));
                // Programmatic moves from nextPage, lastPage, setPageSelect and the touch
                // callbacks load the page at once. A drag only updates the number shown, and the
                // page loads once in onStopTrackingTouch, so dragging across many pages does not
                // load each one.
                if (!fromUser) {
                    ChagePage(progress);
                }
                ischangepagefirst = false;

                txt_num.setText("" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                DebugUtil.showInfo("onProgressChanged ", "functionAction  onStartTrackingTouch ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugUtil.showInfo("onProgressChanged ", "functionAction  onStopTrackingTouch ");
                ChagePage(seekBar.getProgress());
            }
        });
    }

    /**
     * Places a mark label by its left and top margins inside rl_parent, using the coordinates
     * stored with the mark, and makes it visible.
     */
    public void setMarkPosttion(TextView txt, int newLeft, int newTop) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txt.getLayoutParams();
        layoutParams.leftMargin = newLeft;
        layoutParams.topMargin = newTop;
        layoutParams.rightMargin = -250;
        layoutParams.bottomMargin = -250;
        txt.setLayoutParams(layoutParams);
        txt.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces functionlist with the areas stored for the current pageno and pagetype. Call it
     * after either changes, as onConnect_clear and drawData do.
     */
    public void initFunctionCode() {
        functionlist.clear();
        functionlist = FunctionList.selectFunObjbypage(pageno + "", pagetype);
    }

    /**
     * Armed by a stroke-start point and disarmed when functionAction acts, so one stroke triggers
     * at most one action.
     */
    boolean isTouchUp = false;

    /**
     * Runs for every drawn point. Example: a stroke starts over a width area 1500 ms after the
     * last action; the gate passes, isTouchUp clears, and the rest of that stroke returns early.
     * If the stroke started only 400 ms after the last action, isTouchUp stays set, and the first
     * point of the stroke at or past the 1000 ms mark acts instead.
     */
    public void functionAction(PointData pdata) {
        DebugUtil.showInfo("onConnect_clear##", "functionAction pdata.isStroke_start() " + pdata.isStroke_start());

        if (pdata.isStroke_start()) {
            isTouchUp = true;
        }
        // at most one function-area action per second, and only once per stroke
        if (System.currentTimeMillis() - functiontime < 1000 || !isTouchUp) {
            return;
        }
        functiontime = System.currentTimeMillis();
        isTouchUp = false;


        // Bounds are strict, so a point exactly on an area's edge misses it. Every area the point
        // misses clears functionValue, and a return inside the switch ends the scan of the
        // remaining areas.
        for (int i = 0; i < functionlist.size(); i++) {
            DebugUtil.showInfo("onConnect_clear##", "functionAction functionAction  getX " + pdata.getX() + "  getY  " + pdata.getY() + "   ");
            if (pdata.getX() > functionlist.get(i).getStartx() && pdata.getX() < functionlist.get(i).getEndx()) {
                if (pdata.getY() > functionlist.get(i).getStarty() && pdata.getY() < functionlist.get(i).getEndy()) {
                    DebugUtil.showInfo("onConnect_clear##", "functionAction functionAction  nextPage " + functionlist.get(i).getType() + "    " + functionlist.get(i).getValue() + "   " + functionValue);
                    switch (functionlist.get(i).getType()) {
                        case 0://color
                            // The area's value is converted by Util.RGBLTOCOLOR and saved as the
                            // default colour. drawData uses it for later points, and the colour
                            // button is re-tinted from it.
                            String colorstr = "0:" + functionlist.get(i).getValue();
                            if (!functionValue.equals(colorstr)) {
                                functionValue = colorstr;
                            } else {
                                return;
                            }
                            SharedPreferencesUtils.setParam(BlackboardDrawActivity.this, "default_color", Util.RGBLTOCOLOR(functionlist.get(i).getValue()));
                            int cr = (Integer) SharedPreferencesUtils.getParam(BlackboardDrawActivity.this, "default_color", Constants.color_default);
                            Util.setDrawColor(img_selectcolor, cr);
                            break;
                        case 1://line-width
                            String wcolorstr = "1:" + functionlist.get(i).getValue();
                            // Cleared so a later pick in sp_linewidth is not skipped. setSelection
                            // below moves the spinner to width − 1; e.g. value "5" selects
                            // position 4.
                            ischangewidthfirst = false;
                            if (!functionValue.equals(wcolorstr)) {
                                functionValue = wcolorstr;
                            } else {
                                return;
                            }
                            int width = Util.getIntByStr(Util.getIntByStr(functionlist.get(i).getValue()));
                            SharedPreferencesUtils.setParam(BlackboardDrawActivity.this, "default_width", width);
                            pen_width = width;

                            sp_linewidth.setSelection(width - 1);
                            Constants.StrokeWidth = pen_width;
                            break;
                        case 2://action
                            String fcolorstr = "2:" + functionlist.get(i).getValue();
                            if (!functionValue.equals(fcolorstr)) {
                                functionValue = fcolorstr;
                            } else {
                                return;
                            }
                            // Action value 3 turns to the next page and 4 clears the current one;
                            // other values do nothing.
                            switch (Util.getIntByStr(functionlist.get(i).getValue())) {
                                case 3://下一页
                                    // On the last page, e.g. progress 2 with 3 pages, itemnext is
                                    // 3 and the size is 3. The page is then locked before nextPage
                                    // reports that no page follows.
                                    final int itemnext = sb_num.getProgress() + 1;
                                    if (mPages.size() <= itemnext) {
                                        lockPage();
                                    }
                                    DebugUtil.showInfo("onConnect_clear##", "functionAction functionAction  itemnext " + itemnext + "   " + mPages.size() + "  " + pageno);
                                    // nextPage runs on a new thread after a 1000 ms sleep, so
                                    // drawData's loop carries on without waiting.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                                nextPage();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    break;
                                case 4://清空
                                    cleanPage();
                                    break;
                            }
                            break;
                        case 3://video
                            // Video area. With no current BLE notebook, or while
                            // Constants.isVideoStart is set, the URL is broadcast as
                            // ACTION_RECIEVE_VIDEO; otherwise VideoActivity opens with it.
                            String furl = functionlist.get(i).getValue();
                            if (BijiManager.getCurrent_biji() == null || Constants.isVideoStart) {
                                Intent intent = new Intent("ACTION_RECIEVE_VIDEO");
                                intent.putExtra("videourl", furl);
                                sendBroadcast(intent);
                            } else {
                                Intent video = new Intent(BlackboardDrawActivity.this, VideoActivity.class);
                                video.putExtra("videourl", furl);
                                startActivity(video);
                            }
                            break;
                    }
                } else {
                    functionValue = "";
                }
            } else {
                functionValue = "";
            }
        }
    }

    /**
     * Lays out up to three mark labels for the shown page from the cached list_mark JSON array,
     * whose entries hold markid, pointx and pointy. Entry i fills label i + 1, tagged with the
     * page id and i. pagestr records which labels were filled: if entries 0 and 2 resolve but
     * entry 1's Mark row is gone, it reads "02" and label 2 is hidden. Nothing changes when
     * page_id is -1 or not in mPages.
     */
    public void setMark() {
        int pageid = page_id;
        if (pageid == -1) {
            return;
        }

        if (mPages.containsKey(pageid)) {
            String list_mark = mPages.get(pageid).bijiPage.getList_mark();
            int pagecount = pageid;
            if (!Util.isStringNull(list_mark)) {

                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(list_mark).getAsJsonArray();

                int itemcount = 0;
                String pagestr = "";
                for (int i = itemcount; i < 3; i++) {
                    if (i >= jsonArray.size()) {
                        break;
                    }
                    int mark_id = Util.getJsonToInt(jsonArray.get(i).getAsJsonObject().get("markid"));
                    int pointx = Util.getJsonToInt(jsonArray.get(i).getAsJsonObject().get("pointx"));
                    int pointy = Util.getJsonToInt(jsonArray.get(i).getAsJsonObject().get("pointy"));

                    if (i == 0) {
                        Mark mark = Mark.selectOne(mark_id);
                        if (mark != null) {
                            txt_biaoqian_1.setText(mark.getTitle());
                            txt_biaoqian_1.setTag(R.id.tag_first, pagecount);
                            txt_biaoqian_1.setTag(R.id.tag_second, 0);
                            Util.setDrawColor(txt_biaoqian_1, mark.getColor());
                            setMarkPosttion(txt_biaoqian_1, pointx, pointy);
                            pagestr += i;
                        }
                    } else if (i == 1) {
                        Mark mark = Mark.selectOne(mark_id);
                        if (mark != null) {
                            txt_biaoqian_2.setText(mark.getTitle());
                            txt_biaoqian_2.setTag(R.id.tag_first, pagecount);
                            txt_biaoqian_2.setTag(R.id.tag_second, 1);
                            Util.setDrawColor(txt_biaoqian_2, mark.getColor());
                            setMarkPosttion(txt_biaoqian_2, pointx, pointy);
                            pagestr += i;
                        }
                    } else if (i == 2) {
                        Mark mark = Mark.selectOne(mark_id);
                        if (mark != null) {
                            txt_biaoqian_3.setText(mark.getTitle());
                            txt_biaoqian_3.setTag(R.id.tag_first, pagecount);
                            txt_biaoqian_3.setTag(R.id.tag_second, 2);
                            Util.setDrawColor(txt_biaoqian_3, mark.getColor());
                            setMarkPosttion(txt_biaoqian_3, pointx, pointy);
                            pagestr += i;
                        }
                    }
                }
                if (!pagestr.contains("0")) {
                    txt_biaoqian_1.setVisibility(View.GONE);
                }
                if (!pagestr.contains("1")) {
                    txt_biaoqian_2.setVisibility(View.GONE);
                }
                if (!pagestr.contains("2")) {
                    txt_biaoqian_3.setVisibility(View.GONE);
                }


                rl_parent.invalidate();
            } else {
                txt_biaoqian_1.setVisibility(View.GONE);
                txt_biaoqian_2.setVisibility(View.GONE);
                txt_biaoqian_3.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Moves sb_num forward one position; its listener sees a programmatic change and loads the
     * page through ChagePage. Past the end it only shows a toast.
     */
    public void nextPage() {
        int itemnext = sb_num.getProgress() + 1;
        DebugUtil.showInfo("onConnect_clear##", "functionAction actionv 22  " + itemnext + "   " + mPages.size() + "  " + page_id);
        if (mPages.size() > itemnext) {
            sb_num.setProgress(itemnext);
        } else {
            ToastUtil.show("亲，已经到了最后一页。");
        }
    }

    /**
     * At position 0 there is no earlier page, so FengmianActivity opens for the notebook id
     * instead, sliding in from the left.
     */
    public void lastPage() {
        int itemnext = sb_num.getProgress() - 1;
        if (itemnext >= 0) {
            sb_num.setProgress(itemnext);
        } else {
            Intent intent = new Intent(BlackboardDrawActivity.this, FengmianActivity.class);
            intent.putExtra("id", id + "");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }


    /**
     * Builds the canvas, its touch handling and the page list, then picks the page to show.
     */
    public void initDraw() {
        // CanvasFrame reports actions 3 and 2, which go to nextPage and lastPage; other values are
        // ignored.
        canvasFrame = new CanvasFrame(this, new CommonInterface() {
            @Override
            public void callback(Object obj) {
                int action = Util.getIntByStr(obj);
                switch (action) {
                    case 3: //下一页
                        nextPage();
                        break;
                    case 2://上一页
                        lastPage();
                        break;

                }
            }

            @Override
            public void callback(int type, Object obj) {

            }
        });
        mDrawView = canvasFrame.bDrawl;
        ll_draw.addView(canvasFrame);

        ViewTreeObserver vto = canvasFrame.getViewTreeObserver();
        // TouchListener needs measured sizes, so it is built on the first layout pass, and the
        // listener removes itself so this runs once. Its callback toggles the title on action 1
        // and repeats the next and previous page logic of nextPage and lastPage.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                DebugUtil.showInfo("onGlobalLayout ", " onGlobalLayout ###!!! last ");
                canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTouchListener = new TouchListener(canvasFrame, ll_draw.getWidth(), canvasFrame.getMeasuredHeight(), canvasFrame.getMeasuredWidth(), canvasFrame.getMeasuredHeight(),
                        screen_width, screen_height, new CommonInterface() {
                    @Override
                    public void callback(Object obj) {
                        int action = Util.getIntByStr(obj);
                        switch (action) {
                            case 1:
                                hidetab();
                                break;
                            case 3: //下一页
                                int itemnext = sb_num.getProgress() + 1;
                                if (mPages.size() > itemnext) {
                                    sb_num.setProgress(itemnext);
                                } else {
                                    ToastUtil.show("亲，已经到了最后一页。");
                                }
                                break;
                            case 2://上一页
                                int itemlast = sb_num.getProgress() - 1;
                                if (itemlast < 0) {
                                    Intent intent = new Intent(BlackboardDrawActivity.this, FengmianActivity.class);
                                    intent.putExtra("id", id + "");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                } else {
                                    sb_num.setProgress(itemlast);
                                }
                                break;

                        }
                    }

                    @Override
                    public void callback(int type, Object obj) {

                    }
                });
                ll_draw.setOnTouchListener(mTouchListener);
            }
        });
        // Initial canvas image size from the notebook's stored width and height. onConnect_clear
        // later recomputes it from the loaded page's own size.
        float[] c_width = Util.getC_width(this, Util.getFloatByStr(biji.getWidth()), Util.getFloatByStr(biji.getHeight()));

        // Both views are sized to the full screen, whatever the page's proportions.
        page_width = Util.getScreenWidth(this);
        page_height = Util.getScreenHeight(this);

        ViewGroup.LayoutParams layoutParams = canvasFrame.getLayoutParams();
        layoutParams.height = (int) page_height;
        layoutParams.width = (int) page_width;
        canvasFrame.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = mDrawView.getLayoutParams();
        layoutParams1.height = (int) page_height;
        layoutParams1.width = (int) page_width;
        mDrawView.setLayoutParams(layoutParams1);

        canvasFrame.initimg((int) c_width[0], (int) c_width[1]);

        // The callback fills pagelist and mPages, then picks the page. The BLE layer's current
        // page comes first if it is in mPages, then the intent's page_id, then the first page.
        BijiPage.selectAll(biji.getId(), new BijiPageInterface() {
            @Override
            public void callback(List<BijiPage> list) {

                pagelist.clear();
                pagelist = list;

                sb_num.setMax(mPages.size() - 1);


                for (int i = 0; i < pagelist.size(); i++) {
                    DebugUtil.showInfo("readdata", i + " ###%%%pageno pagelist  " + (pagelist.get(i).getId() + "  "
                            + pagelist.get(i).getImageurl() + "  " + pagelist.get(i).getFileurl() + "  "
                            + pagelist.get(i).getPagestatus() + " " + pagelist.get(i).getPageno()));
                    // Each Page gets its position i, while mPages is keyed by the page's database
                    // id.
                    Page page = new Page(i, pagelist.get(i), BlackboardDrawActivity.this);
                    mPages.put(list.get(i).getId(), page);
                }

                if (mPages != null) {
                    txt_page.setText(mPages.size() + "");
                    sb_num.setMax(mPages.size() - 1);
                }
                biji.getLastpageno();
                biji.getPagetype();
                int newpageid = -1;
                if (BijiManager.getCurrent_bijipage() != null && mPages.containsKey(BijiManager.getCurrent_bijipage().getId())) {
                    newpageid = BijiManager.getCurrent_bijipage().getId();
                    setPageSelect(BijiManager.getCurrent_bijipage().getId());
                } else if (!Util.isStringNull(Integer.valueOf(page_id)) && mPages.containsKey(page_id)) {
                    newpageid = page_id;
                    setPageSelect(page_id);
                } else {
                    newpageid = pagelist.get(0).getId();
                    setPageSelect(pagelist.get(0).getId());
                }
                // page_id follows the page shown (background fetch, lock), also when no page_id came in.
                page_id = newpageid;
                DebugUtil.showInfo("onConnect_clear##", "onConnect_clear333");
                // With a single page, sb_num is already at 0 and setProgress(0) raises no change
                // callback, so the page is loaded directly here.
                if (mPages.size() <= 1)
                    onConnect_clear(newpageid);
            }
        });

    }

    /**
     * Asks the server for the notebook's cover image by page number and paper type name, mapped
     * through BijiListType.__paper_type. On code 200 the response field is itself a JSON string
     * and is parsed again. Errors are only logged.
     */
    public void getFengmianBg(String paperType, String pageNo) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("pageNo", pageNo);
        jsonObj.addProperty("paperType", BijiListType.__paper_type[Util.getIntByStr(paperType)]);
        try {
            DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg getFengmianBg " + jsonObj.toString());
            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_bookpagebg, jsonObj, new PostCallback() {

                @Override
                public void onSuccess(JsonObject result) {
                    String code = Util.getJsonToStr(result.get("code"));
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg getFengmianBg " + result.toString());
                    if (code.equals("200")) {
                        String response = Util.getJsonToStr(result.get("response"));
                        JsonParser parser2 = new JsonParser();
                        JsonObject object3 = parser2.parse(response).getAsJsonObject();
                        String fengmianImage = Util.getJsonToStr(object3.get("fengmianImage"));


                        BijiPage.selectOneBypageno(Util.getIntByStr(pageNo), Util.getIntByStr(paperType), Util.getIntByStr(id));
                        int issave = 0;
                        // The notebook is saved only when the image is non-empty and differs from
                        // the stored one.
                        if (!Util.isStringNull(fengmianImage) && !fengmianImage.equals(biji.getImgurl())) {
                            biji.setImgurl(fengmianImage);
                            issave = 1;
                        }
                        if (issave == 1) {
                            biji.save();
                        }
                    }
                }

                @Override
                public void onError(JsonObject error) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error " + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one page's background with the stored md5 in the query. When the server answers 200
     * with a different md5, the image is decoded and written next to the page's own image. md5,
     * dpi and bgfileurl are then saved on the row before the shown page reloads.
     */
    public void getBijipageBg(String paperType, String pageNo, int bijipageid) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("pageNo", pageNo);
        jsonObj.addProperty("paperType", BijiListType.__paper_type[Util.getIntByStr(paperType)]);
        BijiPage bijipage = BijiPage.selectOne(bijipageid + "");
        String curmd5 = "";
        if (bijipage != null) {
            curmd5 = bijipage.getMd5();
        }
        try {
            String bgpapi = PostRequestUtil.api_url2 + PostRequestUtil.api_BBBPenapiv2bgp + "?paperType=" + paperType + "&pageId=" + pageNo + "&md5=1" + curmd5;
            DebugUtil.showInfo("api_bookpagebg", "" + bgpapi);
            PostRequestUtil.getAsync(bgpapi, new PostCallback() {

                @Override
                public void onSuccess(JsonObject result) {
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                    String code = Util.getJsonToStr(result.get("code"));
                    if (code.equals("200")) {
                        String md5 = Util.getJsonToStr(result.get("md5"));
                        float dpia = Util.getJsonToFloat(result.get("dpi"));
                        // dots per millimetre
                        String dpi = (dpia / 25.4F) + "";
                        String fengmianImage = Util.getJsonToStr(result.get("pageImage"));
                        BijiPage bijipage = BijiPage.selectOne(bijipageid + "");
                        DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg  fengmianImage  " + dpi + "  " + fengmianImage);
                        DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                        if (bijipage != null && !md5.equals(bijipage.getMd5())) {
                            if (bijipage != null) {
                                String imgurl = bijipage.getImageurl();
                                Bitmap bitmap = BitmapUtils.stringToBitmap(fengmianImage);
                                String fileName = BijiListType.__paper_name[Util.getIntByStr(paperType)] + "-" + pageNo;
                                // The directory part of the page's imageurl is the target; for
                                // ".../notes/3/p.png" the background goes to ".../notes/3" under
                                // the paper name, "-" and pageNo. bgfileurl records that name with
                                // ".png" appended.
                                FileUtil.saveBitmap(imgurl.substring(0, imgurl.lastIndexOf("/")), bitmap, fileName);
                                DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + paperType + "  " + pageNo + "  " + imgurl.substring(0, imgurl.lastIndexOf("/")) + "   " + fileName);
                                bijipage.setMd5(md5);
                                bijipage.setDpi(dpi);
                                bijipage.setBgfileurl(imgurl.substring(0, imgurl.lastIndexOf("/")) + "/" + fileName + ".png");
                                Log.e("page_width_forscreen ", "page_width_forscreen11 444 " + (imgurl.substring(0, imgurl.lastIndexOf("/")) + "/" + fileName + ".png"));
                                bijipage.save();
                                // The cached Page gets the updated row. The draw view then reloads
                                // from page_id, the page now shown, and the canvas rebuilds with
                                // the new background.
                                if (mPages != null && mPages.containsKey(bijipage.getId())) {
                                    mPages.get(bijipage.getId()).bijiPage = bijipage;
                                }
                                mDrawView.setInitPage(mPages.get(page_id), BlackboardDrawActivity.this);
                                mPages.get(page_id).getPacageData(true);
                                canvasFrame.initbitmapAsyn(true);
                            }
                        }
                    }
                }

                @Override
                public void onError(JsonObject error) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error " + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds pageid's position in pagelist, keeping the last match, and moves sb_num there; the
     * listener then loads the page if the position changed. An unknown id or the first page takes
     * the else branch, which sets position 0 and writes "1" to txt_num directly.
     */
    public void setPageSelect(int pageid) {
        int p = 0;
        for (int i = 0; i < pagelist.size(); i++) {
            if (pagelist.get(i).getId() == pageid) {
                p = i;
            }
        }
        if (p > 0) {
            sb_num.setProgress(p);
            pageno = pagelist.get(p).getPageno();
            pagetype = pagelist.get(p).getPagetype() + "";
        } else {
            sb_num.setProgress(0);
            txt_num.setText("1");
            pageno = pagelist.get(0).getPageno();
            pagetype = pagelist.get(0).getPagetype() + "";
        }
    }


    /**
     * Checks the index against mPages before reading pagelist at i; drawData and initDraw keep the
     * two the same size.
     */
    public void ChagePage(int i) {
        Log.d("printHexString ", "functionAction 0 ChagePage 11");
        if (mPages.size() > i) {

            ChagePage(pagelist.get(i).getId(), i);
        }
    }

    /**
     * Makes position i the shown page. It updates the number label, page_id, pageno and pagetype,
     * marks the page unlocked and passes neighbour image and background paths to canvasFrame. It
     * then reloads through onConnect_clear and lays out the page's marks.
     */
    public void ChagePage(int pageid, int i) {
        BijiPage bpage = pagelist.get(i);
        txt_num.setText("" + (i + 1));

        pageno = bpage.getPageno();
        pagetype = bpage.getPagetype() + "";
        page_id = bpage.getId();
        // Runs after page_id is set, so the page being opened is the one unlocked.
        unlockPage();
        String prevpath = "";
        String PrevBgpath = "";
        String nextpath = "";
        String nextBgpath = "";
        // The neighbour paths stay empty at either end: no previous page at position 0, and no
        // next page on the last position.
        if (i >= 1) {
            BijiPage mBijipage = pagelist.get(i - 1);
            prevpath = mBijipage.getImageurl();
            PrevBgpath = mBijipage.getBgfileurl();
        }

        if (i < (pagelist.size() - 1)) {
            BijiPage mBijipage = pagelist.get(i + 1);
            nextpath = mBijipage.getImageurl();
            nextBgpath = mBijipage.getBgfileurl();
        }
        DebugUtil.showInfo("onConnect_clear##", "onConnect_clear444");
        onConnect_clear(pageid);
        canvasFrame.drawImg(prevpath, nextpath, PrevBgpath, nextBgpath);
        setMark();
    }

    /**
     * Loads page pageid into the draw view and the canvas. ischangepage is true during the load so
     * drawData drops incoming points instead of drawing onto a page that is half switched. isgetbg
     * also fetches the page background and the cover from the server, and iscache is passed on to
     * initBitmap.
     */
    public void onConnect_clear(int pageid, boolean isgetbg, boolean iscache) {
        ischangepage = true;
        if (!mPages.containsKey(pageid)) {
            return;
        }
        initFunctionCode();
        // Saves what the draw view holds before the new page replaces it. The target page's
        // buffered points are then dropped so it redraws from its stored data.
        mDrawView.saveBitmap();
        mPages.get(pageid).removeAllPoints();
        mDrawView.indrawing();

        mDrawView.drawSetBegin();
        if (mPages.size() > 0) {
            mDrawView.setInitPage(mPages.get(pageid), BlackboardDrawActivity.this);

            // From here the canvas size follows the loaded page's own size rather than the
            // notebook's.
            float[] loc = mDrawView.getPagesize();
            float[] c_width = Util.getC_width(BlackboardDrawActivity.this, loc[0], loc[1]);
            canvasFrame.initimg((int) c_width[0], (int) c_width[1]);
            if (isgetbg) {
                getBijipageBg(mPages.get(pageid).bijiPage.getPagetype() + "", mPages.get(pageid).bijiPage.getPageno() + "", mPages.get(pageid).bijiPage.getId());
                getFengmianBg(mPages.get(pageid).bijiPage.getPagetype() + "", mPages.get(pageid).bijiPage.getPageno() + "");
            }
            // Zoom and pan are reset: a new identity matrix, no draw-view matrix, a scroll back to
            // 0,0 and TouchListener.initMatrix below.
            canvasFrame.setMatrix(new Matrix());
            mDrawView.SetMatrix(null);
            long mtime = new Date().getTime();


            mDrawView.initBitmap(true, iscache);
            canvasFrame.initbitmapAsyn(true);
            DebugUtil.showError("drawRealtimePoint ", " drawRealtimePoint @@@ ");
            mDrawView.SetMatrix(null);
            canvasFrame.scrollTo(0, 0);
            // Edge flag for canvasFrame by position: -2 when the only page is shown, 1 on the last
            // page, -1 on the first and 0 in between. With 3 pages at progress 2, size 3 equals 2
            // + 1 and progress is not 0, so the flag is 1.
            if ((mPages.size() == (sb_num.getProgress() + 1)) && sb_num.getProgress() == 0) {
                canvasFrame.setPage_index(-2);
            } else if (mPages.size() == (sb_num.getProgress() + 1)) {
                canvasFrame.setPage_index(1);
            } else if (sb_num.getProgress() == 0) {
                canvasFrame.setPage_index(-1);
            } else {
                canvasFrame.setPage_index(0);
            }
            TouchListener.initMatrix();
            // Status 1 shows the unlocked icon and any other value the locked one, matching
            // lockPage (0) and unlockPage (1).
            if (mPages.get(pageid).bijiPage.getPagestatus() == 1) {
                img_lock.setImageResource(R.mipmap.round_unlock);
            } else {
                img_lock.setImageResource(R.mipmap.round_lock);
            }
        }
        ischangepage = false;
    }

    /**
     * Defaults to iscache true. The single-argument form below also defaults isgetbg to true.
     */
    public void onConnect_clear(int pageid, boolean isgetbg) {
        onConnect_clear(pageid, isgetbg, true);
    }

    public void onConnect_clear(int pageid) {
        onConnect_clear(pageid, true);
    }

    /**
     * Each popup shows together with the ll_zhezhao layer, and tapping that layer hides every
     * popup at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_alpha:
                if (sb_alpha.getVisibility() == View.VISIBLE) {
                    sb_alpha.setVisibility(View.GONE);
                    ll_zhezhao.setVisibility(View.GONE);
                } else {
                    ll_zhezhao.setVisibility(View.VISIBLE);
                    sb_alpha.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_clean:
                // cleanPage deletes the page's data files, so it runs only from the dialog's
                // positive button.
                DialogCommon.Builder builder = new DialogCommon.Builder(this);
                builder.setTitle("页面清空数据无法恢复，是否清空？");
                builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cleanPage();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.img_lock:
                DebugUtil.showError("functionAction ", "img_lock  " + page_id);
                // Toggles the shown page. Status 1 becomes 0 with the same steps as lockPage; any
                // other status becomes 1 as in unlockPage. Each branch updates the database, the
                // icon and the cached row.
                if (mPages.get(page_id).bijiPage.getPagestatus() == 1) {
                    BijiPage.lockPage(mPages.get(page_id).bijiPage.getId());
                    img_lock.setImageResource(R.mipmap.round_lock);
                    mPages.get(page_id).bijiPage.setPagestatus(0);
                } else {
                    BijiPage.unlockPage(mPages.get(page_id).bijiPage.getId(), mPages.get(page_id).bijiPage.getPageno(), mPages.get(page_id).bijiPage.getPagetype());
                    img_lock.setImageResource(R.mipmap.round_unlock);
                    mPages.get(page_id).bijiPage.setPagestatus(1);
                }
                break;
            case R.id.ll_num:
                if (sb_num.getVisibility() == View.VISIBLE) {
                    sb_num.setVisibility(View.GONE);
                    ll_zhezhao.setVisibility(View.GONE);
                    img_arrow.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_arrow.getLayoutParams();
                    // Centres the arrow under ll_num; e.g. left 100 and right 180 give a left
                    // margin of 140.
                    layoutParams.leftMargin = (ll_num.getLeft() + ll_num.getRight()) / 2;
                    img_arrow.setLayoutParams(layoutParams);
                    img_arrow.setVisibility(View.VISIBLE);
                    ll_zhezhao.setVisibility(View.VISIBLE);
                    sb_num.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_zhezhao:
                ll_zhezhao.setVisibility(View.GONE);
                sb_alpha.setVisibility(View.GONE);
                sb_num.setVisibility(View.GONE);
                ll_menu.setVisibility(View.GONE);
                img_arrow.setVisibility(View.GONE);
                break;
            case R.id.img_selectcolor:
            case R.id.ll_color:
                // SelectColorActivity receives ll_color's left and right edges as extras.
                Intent intent = new Intent(this, SelectColorActivity.class);
                intent.putExtra("left", ll_color.getLeft());
                intent.putExtra("right", ll_color.getRight());
                startActivity(intent);
                break;
            case R.id.btn_menu_ocrrecord:
                Intent ocr = new Intent();
                ocr.setClass(this, OcrActivity.class);

                ocr.putExtra("bijipageid", mPages.get(page_id).bijiPage.getId() + "");
                startActivity(ocr);
                break;
            case R.id.btn_menu_ocr:
                // saveBitmap writes the current drawing and returns its path; OCR is skipped when
                // the path is empty.
                String imgurl = mDrawView.saveBitmap();
                if (!imgurl.equals("")) {
                    postOcr(pagetype + "", pageno + "", imgurl);
                }
                break;
            case R.id.btn_menu_mark:
            case R.id.btn_mark:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                Intent markintent = new Intent(this, MarkActivity.class);
                markintent.putExtra("bijipageid", mPages.get(page_id).bijiPage.getId());
                // The result comes back in onActivityResult as request 1.
                startActivityForResult(markintent, 1);
                break;
            case R.id.btn_menu_thumbnail:
            case R.id.btn_thumbnail:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                Intent mIntent = new Intent(this, ThumbnailActivity.class);
                mIntent.putExtra("id", mPages.get(page_id).bijiPage.getBiji_id() + "");
                // The result comes back in onActivityResult as request 2, carrying the chosen page
                // id.
                startActivityForResult(mIntent, 2);
                break;
            case R.id.btn_change:
                // Broadcasts a fixed three-byte payload under ACTION_SEND_DATA.
                Intent xintent = new Intent("ACTION_SEND_DATA");
                xintent.putExtra("data", new byte[]{(byte) 0, (byte) 13, (byte) 1});
                sendBroadcast(xintent);
                break;
            case R.id.btn_share:
                if (ll_menu.getVisibility() == View.VISIBLE) {
                    ll_menu.setVisibility(View.GONE);
                    ll_zhezhao.setVisibility(View.GONE);
                } else {
                    ll_zhezhao.setVisibility(View.VISIBLE);
                    ll_menu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_history:
            case R.id.btn_menu_history:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                Intent intent1 = new Intent(this, DrawHistoryActivity.class);
                intent1.putExtra("id", mPages.get(page_id).bijiPage.getId() + "");
                startActivity(intent1);
                break;
            case R.id.btn_menu_savefile:
                DebugUtil.showInfo("btn_menu_savefile", "btn_menu_savefile");
                // Named by the current time to the second, with a .jpg extension.
                String filename = DateUtil.getDateString(new Date(), "yyyyMMddHHmmss") + ".jpg";
                new SavePhoto(this).saveBitmap(mDrawView.getTempBitmap(), filename);
                ToastUtil.show("保存成功");
                break;
            case R.id.btn_menu_share:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                // Writes the current drawing first, then shares by notebook id and page id.
                mDrawView.saveBitmap();
                ShareCommond.sharetofriend(this, mPages.get(page_id).bijiPage.getBiji_id() + "", mPages.get(page_id).bijiPage.getId() + "");
                break;

        }
    }

    /**
     * Clears the page's data and image files, flags the page for redraw and reports the status to
     * the BLE service. It then reloads the page with no server fetch and with iscache false.
     */
    public void cleanPage() {
        DataFileUtil.cleardata(mPages.get(page_id).bijiPage.getFileurl(), mPages.get(page_id).bijiPage.getImageurl());
        mPages.get(page_id).bijiPage.setIsupdate(1);
        mPages.get(page_id).bijiPage.update();
        BluetoothLEService.updateBijiPagestatus(mPages.get(page_id).bijiPage,1);
        mPages.get(page_id).removeAllPoints();
        DebugUtil.showInfo("onConnect_clear##", "onConnect_clear111");
        onConnect_clear(page_id, false, false);
    }

    /**
     * Marks the shown page locked (status 0) in the database, the icon and the cached row.
     * functionAction calls it before trying to move past the last page.
     */
    public void lockPage() {
        DebugUtil.showInfo("onConnect_clear##", "functionAction functionAction  lockPage  " + page_id);
        BijiPage.lockPage(mPages.get(page_id).bijiPage.getId());
        img_lock.setImageResource(R.mipmap.round_lock);
        mPages.get(page_id).bijiPage.setPagestatus(0);
    }

    /**
     * Sets status 1 for the shown page; the database call also receives its page number and paper
     * type. ChagePage calls it for each page it opens.
     */
    public void unlockPage() {
        DebugUtil.showInfo("onConnect_clear##", "functionAction functionAction  unlockPage  " + page_id);
        BijiPage.unlockPage(mPages.get(page_id).bijiPage.getId(), mPages.get(page_id).bijiPage.getPageno(), mPages.get(page_id).bijiPage.getPagetype());
        img_lock.setImageResource(R.mipmap.round_unlock);
        mPages.get(page_id).bijiPage.setPagestatus(1);
    }

    // 识别文字
    public void getOcr(String paperType, String pageNo, String userId) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("pageNo", pageNo);
        jsonObj.addProperty("paperType", BijiListType.__paper_type[Util.getIntByStr(paperType)]);
        jsonObj.addProperty("userid", userId);

        try {
            DebugUtil.showInfo("api_ocrimg", "api_ocrimg postAsync " + jsonObj.toString());
            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_ocrimg, jsonObj, new PostCallback() {

                @Override
                public void onSuccess(JsonObject result) {
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                    String code = Util.getJsonToStr(result.get("code"));
                    if (code.equals("200")) {
                        String response = Util.getJsonToStr(result.get("response"));
                        JsonParser parser2 = new JsonParser();
                        // response is a JSON string inside the JSON answer, so it is parsed a
                        // second time.
                        JsonObject object3 = parser2.parse(response).getAsJsonObject();
                        String log_id = Util.getJsonToStr(object3.get("log_id"));
                        String words_result_num = Util.getJsonToStr(object3.get("words_result_num"));
                        String words_result = Util.getJsonToStr(object3.get("words_result"));

                        int bijipageid = mPages.get(page_id).bijiPage.getId();
                        int bijiid = mPages.get(page_id).bijiPage.getBiji_id();

                        try {
                            JSONArray jsonarr = new JSONArray(words_result);
                            for (int i = 0; i < jsonarr.length(); i++) {
                                String words = Util.getJsonToStr(jsonarr.getJSONObject(i).get("words"));
                                Ocr.insertdata(Util.getIntByStr(pagetype), bijipageid + "", Util.getLongByStr(pageno), "", words, bijiid + "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent ocr = new Intent();
                        ocr.setClass(BlackboardDrawActivity.this, OcrActivity.class);
                        DebugUtil.showInfo("bijipageid 1 ", Util.getStrbyobj(bijipageid) + "  ");
                        ocr.putExtra("bijipageid", "" + Util.getStrbyobj(bijipageid));

                        startActivity(ocr);
                        ToastUtil.show("识别成功");
                    } else {
                        ToastUtil.show("识别失败");
                    }
                }

                @Override
                public void onError(JsonObject error) {
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg error " + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the saved page image with the page number, paper type and device id as userid,
     * showing the loading dialog until either callback returns. Each recognised words entry
     * becomes an Ocr row carrying the page's image path, then OcrActivity opens. A non-200 code
     * shows a failure toast.
     */
    public void postOcr(String paperType, String pageNo, String path) {
        LoadingDialog.showDialogForLoading(this);
        // Keeps the leading slash: "/a/b/p.png" gives "/p.png".
        String filename = path.substring(path.lastIndexOf("/"));
        String dexid = DeviceOnlyIdUtils.getOnlyID(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageNo", pageNo);
        map.put("paperType", BijiListType.__paper_type[Util.getIntByStr(paperType)]);
        map.put("userid", dexid);

        PostRequestUtil.uploadAsync(PostRequestUtil.api_ocrimg, path, filename, map, new PostCallback() {

            @Override
            public void onSuccess(JsonObject strresult) {
                LoadingDialog.cancelDialogForLoading();
                DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + strresult.toString());
                String code = Util.getJsonToStr(strresult.get("code"));
                if (code.equals("200")) {
                    String response = Util.getJsonToStr(strresult.get("response"));
                    JsonParser parser2 = new JsonParser();
                    JsonObject object3 = parser2.parse(response).getAsJsonObject();
                    String log_id = Util.getJsonToStr(object3.get("log_id"));
                    String words_result_num = Util.getJsonToStr(object3.get("words_result_num"));
                    String words_result = Util.getJsonToStr(object3.get("words_result"));

                    int bijipageid = mPages.get(page_id).bijiPage.getId();
                    int bijiid = mPages.get(page_id).bijiPage.getBiji_id();
                    String imgurl = mPages.get(page_id).bijiPage.getImageurl();
                    try {
                        JSONArray jsonarr = new JSONArray(words_result);
                        for (int i = 0; i < jsonarr.length(); i++) {
                            String words = Util.getJsonToStr(jsonarr.getJSONObject(i).get("words"));
                            Ocr.insertdata(Util.getIntByStr(pagetype), bijipageid + "", Util.getLongByStr(pageno), imgurl, words, bijiid + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent ocr = new Intent();
                    ocr.setClass(BlackboardDrawActivity.this, OcrActivity.class);
                    ocr.putExtra("bijipageid", Util.getStrbyobj(bijipageid) + "");
                    startActivity(ocr);
                } else {
                    ToastUtil.show("识别失败");
                }
            }

            @Override
            public void onError(JsonObject error) {
                DebugUtil.showInfo("postOcr", "onError " + error.toString());
                LoadingDialog.cancelDialogForLoading();
            }
        });
    }


    /**
     * The filter covers ACTION_RECIEVE_DBUFF only.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECIEVE_DBUFF");
        return intentFilter;
    }

    /**
     * Any received broadcast first closes the loading dialog; point broadcasts then drain the
     * queue.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingDialog.cancelDialogForLoading();
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_RECIEVE_DBUFF":

                    drawData();
                    break;
            }
        }
    };


    /**
     * Drains BledataUtil until it is empty. For each point it checks the page, finds or adds the
     * Page for the BLE layer's current page, stores pressed points, then hit-tests and draws every
     * point live. Constants.iscansendboath is false during the loop and is set back to true after
     * it and when no page row is found.
     */
    public void drawData() {


        DebugUtil.showError("drawData ", " drawData###%%%pageno  ");
        // bijipageid comes from BijiManager's current page, not from the point; it is -1 when
        // there is none.
        BijiPage bijipage = BijiManager.getCurrent_bijipage();
        int bijipageid = -1;
        if (bijipage != null) {
            bijipageid = bijipage.getId();
        }
        while (BledataUtil.size() > 0) {
            PointData obj = BledataUtil.pointpop();

            PointData lastobj = BledataUtil.getlast();
            long laspageno = -1;
            if (lastobj != null) {
                laspageno = lastobj.getPage_no();
            }
            // skip points while the page is switching or when the queued point belongs to another page
            if (obj == null || ischangepage || (lastobj != null && laspageno != (obj.getPage_no()))) {
                continue;
            }

            long newpageno = obj.getPage_no();
            int newpagetype = obj.getPaper_type();

            Constants.iscansendboath = false;
            // A point for another page number or paper type, or a notebook whose status is not 0,
            // ends this screen. E.g. if page 5 is shown and a point for page 6 arrives, finish()
            // runs and the remaining points stay queued in BledataUtil.
            if ((!Util.isStringNull(pagetype) && !pagetype.equals(obj.getPaper_type() + "")) || pageno != obj.getPage_no() || biji.getStatus() != 0) {
                finish();
                DebugUtil.showInfo("readdata", "changepage  this.pagetype " + pagetype + "  "
                        + obj.getPaper_type() + "  " + pageno + "  " + obj.getPage_no() + "  " + biji.getStatus());
                return;
            }


            // If the current BLE page is not loaded yet, it is looked up by the point's page
            // number and paper type and appended to both pagelist and mPages, so sb_num gains a
            // position at the end.
            if (!mPages.containsKey(bijipageid)) {
                int i = mPages.size();

                DebugUtil.showInfo("readdata", "drawData###%%%pageno " + newpageno + "  " + newpagetype);

                BijiPage page1 = BijiPage.selectOneBypageno(newpageno, newpagetype);
                // With no row for this page, one more point is dropped from the queue and the
                // method stops.
                if (page1 == null) {
                    Constants.iscansendboath = true;
                    BledataUtil.pointpop();
                    return;
                }
                Page page = new Page(i, page1, BlackboardDrawActivity.this);

                DebugUtil.showInfo("readdata", "drawData###%%% " + page1.getPageno());
                page.getPacageData();
                mPages.put(page1.getId(), page);
                pagelist.add(page1);
                bijipageid = page1.getId();
                sb_num.setMax(mPages.size() - 1);
            }

            // Colour is rebuilt for each point from the saved colour and alpha; alpha 75 gives a
            // factor of 0.75.
            cr = UtilMethod.ColorValueOf((Integer) SharedPreferencesUtils.getParam(this, "default_color", Constants.color_default), ((Integer) SharedPreferencesUtils.getParam(this, "default_alpha", Constants.alpha_default)) / 100f);
            int randomth = Util.getRandomInt(0, 5);

            long mtime = new Date().getTime();
            DebugUtil.showInfo("readdata", "drawData###%%%  pdata.getPress() " + obj.getPress());
            // Only points at or above Constants.MIN_PRESSURE_VALUE are stored on the page. Lighter
            // points are still hit-tested and drawn live below.
            if (obj.getPress() >= Constants.MIN_PRESSURE_VALUE) {
                DebugUtil.showInfo("readdata", "drawData###%%%  pageid " + bijipageid);
                mPages.get(bijipageid).insertTrackPoint(obj, cr, pen_type, pen_width, mtime);

            }
            // When the BLE page is not the one shown, function areas are reloaded first.
            // initFunctionCode reads pageno and pagetype, which still describe the shown page.
            if (bijipageid != page_id) {
                DebugUtil.showInfo("functionAction", "functionAction  " + bijipageid + "   " + page_id);
                initFunctionCode();
                functionAction(obj);
                mDrawView.drawRealtimePoint(obj, cr, pen_type, pen_width);
            } else {


                functionAction(obj);
                mDrawView.drawRealtimePoint(obj, cr, pen_type, pen_width);

            }

        }
        if (mPages != null) {
            txt_page.setText(mPages.size() + "");
        }
        Constants.iscansendboath = true;

    }

    // re draw
    public void RedrawThread() {
        // Fires every Constants.redraw_time ms on the timer thread, starting after one period; the
        // task runs its check on the UI thread.
        Redrawtimer = new Timer();
        Redrawtimer.schedule(task, Constants.redraw_time, Constants.redraw_time);
    }

    /**
     * Each tick re-reads the shown page's row. When its isupdate flag is 1, the cached Page
     * reloads its data, the canvas rebuilds and the flag is stored back as 0, so each set flag is
     * handled once. cleanPage sets this flag, so the tick after a clear reloads the page again.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() { runOnUiThread(() -> {

            BijiPage bijipage = BijiPage.selectOne(page_id + "");
            DebugUtil.showInfo("readdata", " ###%%%pageno pagelist1  " + pageno + "  " + pagetype + "  " + id);
            if (bijipage != null && (bijipage.isIsupdate() == 1)) {
                mPages.get(page_id).getPacageData(true);
                canvasFrame.initbitmapAsyn(true);
                bijipage.setIsupdate(0);
                bijipage.update();

            }
        }); }

    };
    /**
     * A long press on a label asks whether to delete it. The view id picks JSON index 0, 1 or 2,
     * and the size check skips a missing entry. Removal shifts later entries down: with three
     * marks, deleting label 2 leaves two, so setMark fills labels 1 and 2 and hides label 3.
     */
    View.OnLongClickListener marklongclick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Bound to the page shown at long-press time, not to the page shown when the dialog is
            // confirmed.
            final BijiPage bjp = mPages.get(page_id).bijiPage;

            DialogCommon.Builder builder = new DialogCommon.Builder(BlackboardDrawActivity.this);
            builder.setTitle("确定删除这个标签？");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    String list_mark = bjp.getList_mark();
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray = parser.parse(list_mark).getAsJsonArray();
                    switch (v.getId()) {
                        case R.id.txt_biaoqian_1:
                            if (jsonArray.size() > 0) {
                                jsonArray.remove(0);
                                bjp.setList_mark(jsonArray.toString());
                                bjp.update();
                            }
                            break;
                        case R.id.txt_biaoqian_2:
                            if (jsonArray.size() > 1) {
                                jsonArray.remove(1);
                                bjp.setList_mark(jsonArray.toString());
                                bjp.update();
                            }
                            break;
                        case R.id.txt_biaoqian_3:
                            if (jsonArray.size() > 2) {
                                jsonArray.remove(2);
                                bjp.setList_mark(jsonArray.toString());
                                bjp.update();
                            }
                            break;
                        default:
                            break;
                    }

                    setMark();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            builder.create().show();

            return true;
        }
    };
}
