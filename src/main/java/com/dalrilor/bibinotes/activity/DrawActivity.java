/*
 * Shows one notebook's pages on a drawable canvas, draws live pen points that arrive by broadcast,
 * and lets the user page through, mark, lock, clear, share, save and OCR the current page.
 * initView reads the notebook id and builds the views. initDraw then loads every page into mPages
 * and builds the ordered key list itemspageno. All page changes go through the page seek bar:
 * setting its progress calls ChagePage, which loads the page into DrawView and CanvasFrame and
 * refreshes its marks. Pen points are handled in drawData, and a repeating Timer redraws the
 * current page whenever its stored isupdate flag is 1.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.dalrilor.bibinotes.common.BlueCommand;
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
import com.dalrilor.bibinotes.comparator.StringComparator;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class DrawActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Loaded pages keyed as paper type, underscore, page number (for example "1_12"); initDraw
     * fills it, and drawData adds pages the pen reaches that are not loaded yet.
     */
    HashMap<String, Page> mPages;
    CanvasFrame canvasFrame;
    DrawView mDrawView;
    TextView txt_num;
    TextView btn_history, btn_thumbnail, btn_mark, btn_change;
    TextView btn_menu_ocrrecord;
    LinearLayout ll_parent, ll_menu, ll_color, ll_zhezhao,
            ll_num;
    RelativeLayout title, ll_head, ll_head1, rl_parent, ll_alpha;
    ImageView btn_share, img_lock, img_selectcolor, img_clean;
    ImageView img_color_arrow, img_text;
    HorizontalScrollView hsc_img;
    TextView btn_menu_ocr, btn_menu_decoderate;
    Tencent mTencent;
    Spinner sp_linewidth, sp_pentype;
    /**
     * Notebook id from the intent; used for database lookups and handed to FengmianActivity when
     * the user pages back past the first page.
     */
    String id = "";
    /**
     * Optional page requested by the caller; initDraw opens it only when the pen side has no
     * current page in mPages and this key exists.
     */
    String bundle_pageno = "";
    String bundle_pagetype = "";
    /**
     * Current page number and paper type; together they form the "type_no" key used by every
     * lookup in mPages. -1 means no page is selected yet, which setMark checks before doing
     * anything.
     */
    long pageno = -1;
    String pagetype = "";
    TextView tx_alpha, txt_lost;
    SeekBar sb_alpha, sb_num;
    /**
     * Pages as returned by BijiPage.selectAll, in database order.
     */
    List<BijiPage> pagelist = new ArrayList<>();
    /**
     * Distinct page keys sorted with StringComparator; a key's index is that page's seek bar
     * position, so adding a page needs a re-sort and a new seek bar maximum, as drawData does.
     */
    List<String> itemspageno = new ArrayList<>();
    float page_width = 0, page_height = 0;
    int screen_width = 0, screen_height = 0;
    /**
     * Regions on the current page, reloaded by initFunctionCode on each page change and tested by
     * functionAction against every pen point on that page.
     */
    List<FunctionObj> functionlist = new ArrayList<>();
    /**
     * Last region action applied, as "type:value"; functionAction uses it to skip repeated points
     * inside the same region.
     */
    String functionValue = "";
    /**
     * True while onConnect_clear swaps a page in; drawData drops points that arrive meanwhile.
     */
    boolean ischangepage = false;
    long frame_click_time = 0;
    TouchListener mTouchListener = null;
    /**
     * Pen style index and width from preferences; width runs 1 to 10 and maps to spinner index
     * width - 1.
     */
    int pen_type = 0, pen_width = 1;
    /**
     * ischangewidthfirst makes the width spinner ignore its first selection callback;
     * ischangepagefirst is cleared on every page seek bar change.
     */
    boolean ischangepagefirst = true, ischangewidthfirst = true;
    TextView btn_menu_history, btn_menu_thumbnail, btn_menu_mark, btn_menu_share, btn_menu_savefile;
    TextView txt_page;
    ViewDrawLinear ll_draw;
    ImageView img_arrow;
    TextView txt_biaoqian_1, txt_biaoqian_2, txt_biaoqian_3;
    Biji biji;
    boolean isshowbottom = false;
    /**
     * Width taken from a type 1 region in functionAction.
     */
    float pointwidth = 1.0f;
    float wucha = 0.7f;
    /**
     * Long press on any of the three mark labels opens a dialog. Delete goes through deleteMark,
     * which asks for confirmation again. Edit passes the mark id that setMark stored under
     * tag_thirnd to editMark.
     */
    View.OnLongClickListener marklongclick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            BijiPage bijiPage = mPages.get(pagetype + "_" + pageno).bijiPage;
            DialogCommon.Builder builder = new DialogCommon.Builder(DrawActivity.this);
            builder.setTitle("确定删除这个标签？");
            builder.setmiddleButtonClickListener("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteMark(v);
                        }
                    });
            builder.setPositiveButton("编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Stays 0 when the pressed view is none of the three labels.
                    int result = 0;
                    switch (v.getId()) {
                        case R.id.txt_biaoqian_1:
                            result = Util.getIntByStr(txt_biaoqian_1.getTag(R.id.tag_thirnd));
                            break;
                        case R.id.txt_biaoqian_2:
                            result = Util.getIntByStr(txt_biaoqian_2.getTag(R.id.tag_thirnd));
                            break;
                        case R.id.txt_biaoqian_3:
                            result = Util.getIntByStr(txt_biaoqian_3.getTag(R.id.tag_thirnd));
                            break;
                    }
                    editMark(v, result);
                }
            });
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
            return true;
        }

    };

    /**
     * Stroke colour with alpha, recomputed from preferences for each accepted point in drawData.
     */
    int cr = Color.GREEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        AppManager.getAppManager().addActivity(this);
        Constants.isDrawingStart = true;
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            bundle_pageno = extras.getString("pageno");
            bundle_pagetype = extras.getString("pagetype");
        } else {
            ToastUtil.show(this, "数据错误");
            DebugUtil.showInfo("bijifinish ", " initView1111 ");
            this.finish();
            return;
        }
        // Screen size is kept for TouchListener and refreshed by onGlobalLayout when the
        // navigation bar appears or disappears.
        screen_width = Util.getScreenWidth(this);
        screen_height = Util.getScreenHeight(this);

        mPages = new HashMap<>();
        biji = Biji.selectOne(id);

        if (biji == null) {
            ToastUtil.show(this, "没有指定笔记");
            DebugUtil.showInfo("bijifinish ", " initView2222 ");
            this.finish();
            return;
        }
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
        btn_menu_decoderate = findViewById(R.id.btn_menu_decoderate);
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
        // Each mark label gets its own OnMarkTouchListener with rl_parent as the container the
        // labels sit in.
        txt_biaoqian_1.setOnTouchListener(new OnMarkTouchListener(DrawActivity.this, rl_parent));
        txt_biaoqian_2.setOnTouchListener(new OnMarkTouchListener(DrawActivity.this, rl_parent));
        txt_biaoqian_3.setOnTouchListener(new OnMarkTouchListener(DrawActivity.this, rl_parent));

        btn_menu_history.setOnClickListener(this);
        btn_menu_thumbnail.setOnClickListener(this);
        btn_menu_mark.setOnClickListener(this);
        btn_menu_share.setOnClickListener(this);
        btn_menu_ocr.setOnClickListener(this);
        btn_menu_ocrrecord.setOnClickListener(this);
        btn_menu_decoderate.setOnClickListener(this);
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

        initMenu();
        initDraw();
        // Allows sending again; drawData sets this false while it processes points and true when
        // it finishes.
        Constants.iscansendboath = true;

        // Starts the periodic check that redraws the current page when its isupdate flag is set.
        RedrawThread();

    }

    /**
     * Hides the title bar; drawData calls this each time pen data arrives.
     */
    public void hidetab(boolean isshow) {
        title.setVisibility(View.GONE);
    }

    /**
     * Toggles the title bar; TouchListener reports result 1 to trigger it.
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
        // Cancels the repeating redraw timer so its task stops running once the activity is
        // destroyed.
        super.onDestroy();

        Redrawtimer.cancel();
        Constants.iscansendboath = true;

    }

    @Override
    protected void onStop() {
        // Pairs with registerReceiver in onStart, so pen broadcasts reach drawData only while the
        // activity is started.
        super.onStop();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onStart() {
        // Registers the pen-data receiver and restores the saved alpha. The seek bar progress is
        // set through post, so it runs after the current UI message. Its listener then writes the
        // same value back and relabels it with "%".
        super.onStart();
        Constants.isDrawingStart = true;

        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        final int alpha = (int) SharedPreferencesUtils.getParam(this, "default_alpha", Constants.alpha_default);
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
        // Refreshes the colour swatch from preferences, so a colour stored while another screen
        // was in front shows here. The layout listener added here stays until onPause removes it.
        super.onResume();
        int value = (int) SharedPreferencesUtils.getParam(this, "default_color", Constants.color_default);
        Util.setDrawColor(img_selectcolor, value);
        Constants.isDrawingStart = true;
        ll_parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onPause() {
        // Saves the current drawing and records the current page as the notebook's last page,
        // which initDraw uses as a fallback when reopening. Nothing is recorded unless the current
        // key is loaded.
        super.onPause();
        DebugUtil.showInfo("onCreate ", " onPause ###!!! last ");

        mDrawView.saveBitmap();
        Constants.isDrawingStart = false;
        if (mPages != null &&   mPages.containsKey(pagetype + "_" + pageno)) {
            biji = Biji.selectOne(id); // afresh: the pen may have added pages (pageuse) since onCreate
            biji.setLastpageno("" + pageno);
            biji.update();
        }
        ll_parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Asks for confirmation, then removes the mark at the label's fixed slot from the page's
     * stored JSON list: first label slot 0, second 1, third 2. Example: with marks [A,B,C],
     * deleting via the second label leaves [A,C], and setMark then shows C in the second label and
     * hides the third. When the slot is beyond the array size, nothing is removed.
     */
    public void deleteMark(View v) {
        BijiPage bjp = mPages.get(pagetype + "_" + pageno).bijiPage;

        DialogCommon.Builder builder = new DialogCommon.Builder(DrawActivity.this);
        builder.setTitle("确定删除这个标签？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {// 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reloads the list from the database first, so the index refers to the
                        // stored array and not a stale cached copy.
                        bjp.setList_mark(BijiPage.selectOne("" + bjp.getId()).getList_mark());
                        String mark_list = bjp.getList_mark();
                        JsonParser parser = new JsonParser();

                        JsonArray array = parser.parse(mark_list).getAsJsonArray();
                        switch (v.getId()) {
                            case R.id.txt_biaoqian_1:
                                if (array.size() > 0) {
                                    array.remove(0);
                                    bjp.setList_mark(array.toString());
                                    bjp.update();
                                }
                                break;
                            case R.id.txt_biaoqian_2:
                                if (array.size() > 1) {
                                    array.remove(1);
                                    bjp.setList_mark(array.toString());
                                    bjp.update();
                                }
                                break;
                            case R.id.txt_biaoqian_3:
                                if (array.size() > 2) {
                                    array.remove(2);
                                    bjp.setList_mark(array.toString());
                                    bjp.update();
                                }
                                break;
                        }
                        setMark();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Sets up the width and pen-type spinners, the alpha seek bar and the page seek bar. The
     * stored type and width are read back and shown as the spinner selections; the width is also
     * pushed into Constants.StrokeWidth.
     */
    public void initMenu() {
        final String[] arr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        LineSpinnerAdapter spinnerAdapter = new LineSpinnerAdapter(this,
                android.R.layout.simple_list_item_1, arr);
        sp_linewidth.setAdapter(spinnerAdapter);
        sp_linewidth
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        DebugUtil.showInfo("onProgressChanged ", "onConnect_clear  onItemSelected ");
                        // The spinner reports its initial selection once; skipping that first call
                        // keeps setup from rewriting the stored width. Example: choosing "4" later
                        // stores width 4 and sets Constants.StrokeWidth to 4.
                        if (!ischangewidthfirst) {
                            int width = Util.getIntByStr(arr[position]);
                            SharedPreferencesUtils.setParam(DrawActivity.this, "default_width", width);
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
        String[] line = {"直线", "虚线"};
        SpinnerAdapter spinnerAdapter2 = new SpinnerAdapter(this,
                android.R.layout.simple_list_item_1, line);
        sp_pentype.setAdapter(spinnerAdapter2);
        sp_pentype
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // The position itself is stored: 0 for the first entry, 1 for the second,
                        // and it becomes pen_type.
                        SharedPreferencesUtils.setParam(DrawActivity.this, "default_type", position);
                        pen_type = position;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        pen_type = (int) SharedPreferencesUtils.getParam(this, "default_type", 0);
        pen_width = (int) SharedPreferencesUtils.getParam(this, "default_width", 1);
        Constants.StrokeWidth = pen_width;
        sp_pentype.setSelection(pen_type);
        // Width 1 to 10 maps to index 0 to 9; for example, a stored width of 3 selects index 2.
        sp_linewidth.setSelection(pen_width - 1);

        img_selectcolor = findViewById(R.id.img_selectcolor);
        img_selectcolor.setOnClickListener(this);
        ll_color.setOnClickListener(this);
        ll_alpha.setOnClickListener(this);
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Stored as a percentage that drawData divides by 100; for example, 60 becomes
                // alpha 0.6.
                tx_alpha.setText(progress + "%");
                SharedPreferencesUtils.setParam(DrawActivity.this, "default_alpha", progress);

            }
        });
        // Maximum is the last valid index into itemspageno; initDraw and drawData set it again as
        // pages are added.
        sb_num.setMax(mPages.size() - 1);
        sb_num.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugUtil.showInfo("onProgressChanged ", "onConnect_clear  onStopTrackingTouch ");
                // A user drag loads the page only when the finger is lifted, so pages in between
                // are not loaded one by one.
                ChagePage(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The label is one-based: progress 4 shows "5".
                int page = progress + 1;
                DebugUtil.showInfo("onProgressChanged ", "onConnect_clear  onProgressChanged " + page);
                // Progress set from code (nextPage, lastPage, setPageSelect, the touch callbacks)
                // loads the page at once; user drags only update the number here.
                if (!fromUser) {
                    ChagePage(progress);
                }
                ischangepagefirst = false;
                txt_num.setText("" + (page));

            }
        });

    }

    /**
     * Places a label at the given offsets inside rl_parent and makes it visible. The negative
     * right and bottom margins let it extend past the parent's right and bottom edges instead of
     * being squeezed there.
     */
    public void setMarkPosttion(TextView txt, int left, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = -250;
        params.bottomMargin = -250;
        txt.setLayoutParams(params);
        txt.setVisibility(View.VISIBLE);

    }

    /**
     * Replaces functionlist with the regions for the current pageno and pagetype, so it must run
     * after those fields change, as ChagePage and drawData do.
     */
    public void initFunctionCode() {

        functionlist.clear();
        functionlist = FunctionList.selectFunObjbypage("" + pageno, pagetype);
    }

    /**
     * Tests one pen point against each region using strict bounds, so a point exactly on an edge
     * is outside. Type 0 stores the region value as the default colour, which drawData reads for
     * the next point. Type 1 sets pointwidth. Type 2 with value 3 turns to the next page. Hitting
     * the same action as last time returns from the whole method at once.
     */
    public void functionAction(PointData pdata) {
        for (int i = 0; i < functionlist.size(); i++) {
            DebugUtil.showInfo("functionAction ", "functionAction  Startx  " + functionlist.get(i).getStartx() + "  Endx  " + functionlist.get(i).getEndx() + "  Starty  " + functionlist.get(i).getStarty() + "  Endy  " + functionlist.get(i).getEndy() + " Page_type " + functionlist.get(i).getPage_type() + " page_no " + functionlist.get(i).getPage_no());
            DebugUtil.showError("functionAction ", "functionAction  pdatax  " + pdata.getX() + "  pdatay  " + pdata.getY() + "  pagetype  " + pdata.getPaper_type() + "  Pageno  " + pdata.getPage_no());
            if (pdata.getX() > functionlist.get(i).getStartx() && pdata.getX() < functionlist.get(i).getEndx()) {

                if (pdata.getY() > functionlist.get(i).getStarty() && pdata.getY() < functionlist.get(i).getEndy()) {
                    switch (functionlist.get(i).getType()) {
                        case 0:
                            String value = "0:" + functionlist.get(i).getValue();
                            // Example: the first point in a type 1 region with value "3" stores
                            // "1:3" and sets pointwidth to 3. Later points in that region return
                            // here. A point whose x is inside but y outside clears functionValue,
                            // so re-entering applies it again.
                            if (functionValue.equals(value)) {
                                return;
                            } else {
                                functionValue = value;
                                SharedPreferencesUtils.setParam(DrawActivity.this, "default_color", Util.RGBLTOCOLOR(functionlist.get(i).getValue()));
                            }
                            break;
                        case 1:
                            String value1 = "1:" + functionlist.get(i).getValue();
                            if (functionValue.equals(value1)) {
                                return;
                            } else {
                                functionValue = value1;
                                int width2 = Util.getIntByStr(functionlist.get(i).getValue());
                                pointwidth = width2;
                            }
                            break;
                        case 2:
                            String value2 = "2:" + functionlist.get(i).getValue();
                            if (functionValue.equals(value2)) {
                                return;
                            } else {
                                functionValue = value2;
                                int turn = Util.getIntByStr(functionlist.get(i).getValue());
                                if (turn == 3) {
                                    nextPage();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Cleared only when x matched; a point outside the region's x range leaves
                    // functionValue unchanged.
                    functionValue = "";
                }
            }

        }
    }

    /**
     * Reloads the current page's mark list from the database and lays out at most three labels.
     * Each entry is an object with markid, pointx and pointy. Entry i goes to label i+1, tagged
     * with the page id, its slot and the mark id for marklongclick and editMark. An empty list
     * hides all three labels.
     */
    public void setMark() {
        if (pageno != -1 && mPages.containsKey(pagetype + "_" + pageno)) {
            mPages.get(pagetype + "_" + pageno).bijiPage.setList_mark(BijiPage.selectOne("" + mPages.get(pagetype + "_" + pageno).bijiPage.getId()).getList_mark());
            String list_mark = mPages.get(pagetype + "_" + pageno).bijiPage.getList_mark();
            int bijipage_id = mPages.get(pagetype + "_" + pageno).bijiPage.getId();

            if (!Util.isStringNull(list_mark)) {
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(list_mark).getAsJsonArray();
                // Collects the digits of the slots that were shown. Example: three entries whose
                // second mark no longer exists give "02", so only the second label is hidden
                // below.
                String mark_index = "";
                for (int i = 0; i < 3; i++) {
                    if (i >= array.size()) {
                        continue;
                    }
                    int markid = Util.getJsonToInt(array.get(i).getAsJsonObject().get("markid"));
                    int pointx = Util.getJsonToInt(array.get(i).getAsJsonObject().get("pointx"));
                    int pointy = Util.getJsonToInt(array.get(i).getAsJsonObject().get("pointy"));

                    if (i == 0) {
                        Mark m = Mark.selectOne(markid);
                        if (m != null) {
                            txt_biaoqian_1.setText(m.getTitle());
                            txt_biaoqian_1.setTag(R.id.tag_first, bijipage_id);
                            txt_biaoqian_1.setTag(R.id.tag_second, i);
                            txt_biaoqian_1.setTag(R.id.tag_thirnd, markid);
                            Util.setDrawColor(txt_biaoqian_1, m.getColor());
                            setMarkPosttion(txt_biaoqian_1, pointx, pointy);
                            mark_index = mark_index + i;
                        }

                    } else if (i == 1) {
                        Mark m = Mark.selectOne(markid);
                        if (m != null) {
                            txt_biaoqian_2.setText(m.getTitle());
                            txt_biaoqian_2.setTag(R.id.tag_first, bijipage_id);
                            txt_biaoqian_2.setTag(R.id.tag_second, i);
                            txt_biaoqian_2.setTag(R.id.tag_thirnd, markid);
                            Util.setDrawColor(txt_biaoqian_2, m.getColor());
                            setMarkPosttion(txt_biaoqian_2, pointx, pointy);
                            mark_index = mark_index + i;
                        }

                    } else if (i == 2) {
                        Mark m = Mark.selectOne(markid);
                        if (m != null) {
                            txt_biaoqian_3.setText(m.getTitle());
                            txt_biaoqian_3.setTag(R.id.tag_first, bijipage_id);
                            txt_biaoqian_3.setTag(R.id.tag_second, i);
                            txt_biaoqian_3.setTag(R.id.tag_thirnd, markid);
                            Util.setDrawColor(txt_biaoqian_3, m.getColor());
                            setMarkPosttion(txt_biaoqian_3, pointx, pointy);
                            mark_index = mark_index + i;
                        }

                    }

                }
                if (!mark_index.contains("0")) {
                    txt_biaoqian_1.setVisibility(View.GONE);
                }
                if (!mark_index.contains("1")) {
                    txt_biaoqian_2.setVisibility(View.GONE);
                }
                if (!mark_index.contains("2")) {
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

    public void nextPage() {
        // The seek bar listener does the actual loading. Example: with 5 keys and progress 4,
        // position 5 is not below the size, so the last-page message is shown instead.
        int position = sb_num.getProgress() + 1;

        if (itemspageno.size() > position) {

            sb_num.setProgress(position);
        } else {
            ToastUtil.show("亲，已经到了最后一页。");
        }

    }

    public void lastPage() {
        // At the first page this opens FengmianActivity for the notebook, with a left-to-right
        // transition, instead of moving the bar.
        int position = sb_num.getProgress() - 1;
        if (position >= 0) {

            sb_num.setProgress(position);
        } else {

            Intent intent = new Intent(DrawActivity.this, FengmianActivity.class);
            intent.putExtra("id", "" + id);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Creates the canvas and its drawing view and wires page gestures. It sizes both to the
     * screen, then loads every page of the notebook through BijiPage.selectAll and selects the
     * page to open.
     */
    public void initDraw() {
        canvasFrame = new CanvasFrame(this, new CommonInterface() {

            @Override
            public void callback(int index, Object obj) {
            }

            @Override
            public void callback(Object obj) {
                // CanvasFrame reports 3 for the next page and 2 for the previous one; other values
                // are ignored.
                int result = Util.getIntByStr(obj);
                if (result == 3) {
                    nextPage();
                } else if (result == 2) {
                    lastPage();
                }

            }
        });
        mDrawView = canvasFrame.bDrawl;
        ll_draw.addView(canvasFrame);
        // TouchListener needs measured sizes, which exist only after the first layout pass; the
        // listener removes itself so the TouchListener is built once.
        canvasFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                DebugUtil.showInfo("onGlobalLayout ", " onGlobalLayout ###!!! last ");
                canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTouchListener = new TouchListener(canvasFrame,
                        ll_draw.getWidth(), canvasFrame.getMeasuredHeight(), canvasFrame.getMeasuredWidth(),
                        canvasFrame.getMeasuredHeight(), screen_width, screen_height,
                        new CommonInterface() {
                            @Override
                            public void callback(int index, Object obj) {
                            }

                            @Override
                            public void callback(Object obj) {
                                int result = Util.getIntByStr(obj);

                                if (result == 1) {
                                    hidetab();
                                } else if (result == 3) {

                                    // Same paging rules as nextPage and lastPage, applied inline.
                                    int position = sb_num.getProgress() + 1;

                                    if (itemspageno.size() > position) {
                                        sb_num.setProgress(position);

                                    } else {
                                        ToastUtil.show("亲，已经到了最后一页。");
                                    }
                                } else if (result == 2) {
                                    int position = sb_num.getProgress() - 1;
                                    if (position >= 0) {

                                        sb_num.setProgress(position);
                                    } else {

                                        Intent intent = new Intent(DrawActivity.this, FengmianActivity.class);
                                        intent.putExtra("id", "" + id);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                                    }
                                }
                            }
                        });
                ll_draw.setOnTouchListener(mTouchListener);

            }
        });

        // c_width is the page's display size computed from the notebook's stored width and height
        // and sizes the page image; the views themselves take the full screen size.
        float[] c_width = Util.getC_width(this, Util.getFloatByStr(biji.getWidth()), Util.getFloatByStr(biji.getHeight()));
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
        BijiPage.selectAll(biji.getId(), new BijiPageInterface() {
            @Override
            public void callback(List<BijiPage> list) {
                // The sorted key list sets the seek bar order, while mPages is filled by key and
                // does not depend on order.
                pagelist = list;
                itemspageno.clear();
                for (int i = 0; i < pagelist.size(); i++) {
                    if (!itemspageno.contains(pagelist.get(i).getPno())) {
                        itemspageno.add(pagelist.get(i).getPno());
                    }
                    DebugUtil.showInfo("itemspageno ", "itemspageno### @@ " + pagelist.get(i).getPno());
                }
                Collections.sort(itemspageno, new StringComparator());


                sb_num.setMax(mPages.size() - 1);
                for (int i = 0; i < pagelist.size(); i++) {
                    Page page = new Page(i, pagelist.get(i), DrawActivity.this);

                    mPages.put(pagelist.get(i).getPagetype() + "_"
                            + pagelist.get(i).getPageno(), page);
                }
                if (mPages != null) {
                    txt_page.setText("" + mPages.size());
                    sb_num.setMax(mPages.size() - 1);
                }
                // Picks the page to open, in order: the page the pen is currently on, the page
                // passed by the caller, the notebook's last page, otherwise the first loaded page.
                // Each candidate is used only if its key is in mPages.
                String lastpageno = biji.getLastpageno();
                int larstpagetype = biji.getPagetype();
                long pageno0;
                int pagetype0 = larstpagetype;
                if (BijiManager.getCurrent_bijipage() != null && mPages.containsKey(BijiManager.getCurrent_bijipage().getPno())) {
                    pageno0 = BijiManager.getCurrent_bijipage().getPageno();
                    pagetype0 = BijiManager.getCurrent_bijipage().getPagetype();
                    setPageSelect(BijiManager.getCurrent_bijipage().getPageno(), BijiManager.getCurrent_bijipage().getPagetype());
                } else if (!Util.isStringNull(bundle_pageno) && mPages.containsKey(bundle_pagetype + "_" + bundle_pageno)) {
                    pageno0 = Util.getLongByStr(bundle_pageno);
                    pagetype0 = Util.getIntByStr(bundle_pagetype);
                    setPageSelect(pageno0, pagetype0);
                } else if (!Util.isStringNull(lastpageno) && mPages.containsKey(larstpagetype + "_" + lastpageno)) {
                    pageno0 = Util.getLongByStr(lastpageno);
                    setPageSelect(pageno0, larstpagetype);
                } else {
                    // This fallback reads pagelist.get(0), so the notebook must have at least one
                    // page.
                    pageno0 = pagelist.get(0).getPageno();
                    pagetype0 = pagelist.get(0).getPagetype();
                    setPageSelect(pagelist.get(0).getPageno(), pagelist.get(0).getPagetype());
                }
                DebugUtil.showInfo("onConnect_clear##", "onConnect_clear333");
                // With a single page, setPageSelect leaves the progress at 0, so the seek bar
                // listener never fires; the page is loaded and its marks shown directly here.
                if (mPages.size() <= 1) {
                    onConnect_clear(pagetype0 + "_" + pageno0);
                    setMark();
                }

            }
        });

    }

    /**
     * Requests the page background from the server with the stored md5. The response is handled on
     * the UI thread. On code "200" with a different md5, the image is saved beside the page's
     * image file and the page record is updated. pagetype is an index into BijiListType's paper
     * arrays.
     */
    public void getBijipageBg(String pagetype, String pageno, int id) {
        JsonObject jsonObj = new JsonObject();

        jsonObj.addProperty("pageNo", pageno);

        jsonObj.addProperty("paperType", BijiListType.__paper_type[Util.getIntByStr(pagetype)]);

        String md5 = "";
        BijiPage page = BijiPage.selectOne("" + id);
        if (page != null)
            md5 = page.getMd5();
        try {

            String url = PostRequestUtil.api_url2 + PostRequestUtil.api_BBBPenapiv2bgp + "?paperType=" + pagetype + "&pageId=" + pageno + "&md5=1" + md5;
            DebugUtil.showInfo("api_bookpagebg", url);
            PostRequestUtil.getAsync(url, new PostCallback() {
                @Override
                public void onError(JsonObject result) {
                    DebugUtil.showInfo("FIRMWARE_VERSION", "FIRMWARE_VERSION error " + result.toString());
                }

                @Override
                public void onSuccess(JsonObject result) { runOnUiThread(() -> {
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                    if (Util.getJsonToStr(result.get("code")).equals("200")) {

                        String md5 = Util.getJsonToStr(result.get("md5"));
                        // Converts dots per inch to dots per millimetre; for example, 254 becomes
                        // "10.0".
                        String dpi = "" + Util.getJsonToFloat(result.get("dpi")) / 25.4f;
                        String image = Util.getJsonToStr(result.get("pageImage"));
                        BijiPage page = BijiPage.selectOne("" + id);


                        DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg  fengmianImage  " + dpi + "  " + image);

                        DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                        // A matching md5 means the stored background is current, so nothing is
                        // written.
                        if (page != null && !(md5.equals(page.getMd5()))) {
                            if (page != null) {
                                String url = page.getImageurl();
                                Bitmap bitmap = BitmapUtils.stringToBitmap(image);
                                // Example: imageurl "/d/notes/p.png" and page 12 give a file in
                                // "/d/notes" named with the paper name plus "-12", recorded as
                                // bgfileurl with ".png".
                                String bgfilename = BijiListType.__paper_name[Util.getIntByStr(pagetype)] + "-" + pageno;
                                FileUtil.saveBitmap(url.substring(0, url.lastIndexOf("/")), bitmap, bgfilename);
                                DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + pagetype + "  " + pageno + "  " + url.substring(0, url.lastIndexOf("/")) + "   " + bgfilename);
                                page.setMd5(md5);
                                page.setDpi(dpi);
                                page.setBgfileurl(url.substring(0, url.lastIndexOf("/")) + "/" + bgfilename + ".png");
                                Log.e("page_width_forscreen ", "page_width_forscreen11 444 " + url.substring(0, url.lastIndexOf("/")) + "/" + bgfilename + ".png");
                                page.save();

                                // Replaces the cached page record, so later page changes use the
                                // new background path and md5.
                                if (mPages != null && mPages.containsKey(page.getPno())) {
                                    mPages.get(page.getPno()).bijiPage = page;

                                }


                                DebugUtil.showError("drawBmp##@@", "page_width_forscreen11   " + bitmap.getWidth() + "  " + bitmap.getHeight());

                                // The shown page may have changed while the request was in flight,
                                // so only a response for the page still shown triggers a redraw.
                                if ((pagetype + "_" + pageno).equals(DrawActivity.this.pagetype + "_" + DrawActivity.this.pageno)) {
                                    mDrawView.setInitPage(mPages.get(pagetype + "_" + pageno), DrawActivity.this);

                                    mPages.get(pagetype + "_" + pageno).getPacageData(true);

                                    canvasFrame.initbitmapAsyn(true);
                                }
                            }

                        }

                    }
                }); }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Moves the seek bar to the key "pagetype_pageno". When the index changes, the seek bar
     * listener (fromUser false) calls ChagePage, which loads the page. A key at index 0 or not
     * found falls back to the first key. Example: keys ["1_5","1_6","1_7"] with page 6, type 1
     * give index 1. itemspageno must not be empty.
     */
    public void setPageSelect(long pageno, int pagetype) {
        int selectpageno = itemspageno.indexOf(pagetype + "_" + pageno);
        if (selectpageno > 0) {
            sb_num.setProgress(selectpageno);
            this.pageno = pageno;
            this.pagetype = "" + pagetype;
        } else {
            sb_num.setProgress(0);
            txt_num.setText("1");
            String[] pagetypepageno = itemspageno.get(0).split("_");
            this.pageno = Util.getLongByStr(pagetypepageno[1]);
            this.pagetype = "" + pagetypepageno[0];
        }
    }

    public void ChagePage(int page) {
        // Indexes beyond the key list are ignored.
        if (itemspageno.size() > page) {
            ChagePage(itemspageno.get(page), page);
        }
    }

    /**
     * Makes the key current and reloads its regions. It redraws the page, gives the canvas the
     * neighbouring pages' image and background paths, and shows the page's marks. Example: for
     * index 0 of three keys, the previous paths stay "" and the next ones come from key 1.
     */
    public void ChagePage(String key, int page) {
        String[] pagetypepageno = key.split("_");
        txt_num.setText("" + (page + 1));
        pageno = Util.getLongByStr(pagetypepageno[1]);
        pagetype = "" + pagetypepageno[0];
        initFunctionCode();
        String previousurl = "";
        String previousurl1 = "";
        if (page >= 1 && mPages.containsKey(itemspageno.get(page - 1))) {
            previousurl = mPages.get(itemspageno.get(page - 1)).bijiPage.getImageurl();
            previousurl1 = mPages.get(itemspageno.get(page - 1)).bijiPage.getBgfileurl();
        }
        String nexturl = "";
        String nexturl1 = "";
        if (page < itemspageno.size() - 1 && mPages.containsKey(itemspageno.get(page + 1))) {
            nexturl = mPages.get(itemspageno.get(page + 1)).bijiPage.getImageurl();
            nexturl1 = mPages.get(itemspageno.get(page + 1)).bijiPage.getBgfileurl();
        }
        DebugUtil.showInfo("onConnect_clear##", "onConnect_clear444");
        onConnect_clear(key);
        canvasFrame.drawImg(previousurl, nexturl, previousurl1, nexturl1);
        setMark();
    }

    /**
     * Loads the page for key into the drawing view. It saves the current drawing and drops the
     * target page's in-memory points. It then resets the view and recomputes the image size from
     * the page size. Next it optionally fetches a newer background, resets zoom and scroll, and
     * rebuilds the bitmap, passing iscache to initBitmap. ischangepage is held true meanwhile, so
     * drawData skips points.
     */
    public void onConnect_clear(String key, boolean isgetbg, boolean iscache) {
        ischangepage = true;
        if (!mPages.containsKey(key)) {
            return;
        }

        mDrawView.saveBitmap();
        // Clears the page's in-memory points before initBitmap rebuilds the page.
        mPages.get(key).removeAllPoints();

        mDrawView.indrawing();
        mDrawView.drawSetBegin();

        if (mPages.size() > 0) {
            mDrawView.setInitPage(mPages.get(key), this);
            float[] c_width = mDrawView.getPagesize();
            c_width = Util.getC_width(this, c_width[0], c_width[1]);
            canvasFrame.initimg((int) c_width[0], (int) c_width[1]);
            if (isgetbg) {
                getBijipageBg(mPages.get(key).bijiPage.getPagetype() + "", mPages.get(key).bijiPage.getPageno() + "", mPages.get(key).bijiPage.getId());
            }
            canvasFrame.setMatrix(new Matrix());
            mDrawView.SetMatrix(null);
            long sTime = System.currentTimeMillis();
            mDrawView.initBitmap(true, iscache);

            canvasFrame.initbitmapAsyn(true);
            DebugUtil.showError("drawRealtimePoint ", " drawRealtimePoint @@@ ");

            mDrawView.SetMatrix(null);
            canvasFrame.scrollTo(0, 0);

            // Tells the canvas where the page sits: -2 when it is the only page, 1 for the last,
            // -1 for the first, 0 in between. Example: three keys at progress 2 give 1.
            if ((sb_num.getProgress() == itemspageno.size() - 1) && sb_num.getProgress() == 0) {

                canvasFrame.setPage_index(-2);
            } else if ((itemspageno.size() - 1) == sb_num.getProgress()) {
                canvasFrame.setPage_index(1);
            } else if (sb_num.getProgress() == 0) {

                canvasFrame.setPage_index(-1);
            } else {
                canvasFrame.setPage_index(0);
            }

            TouchListener.initMatrix();
            // Page status 1 shows the unlock icon and any other value the lock icon; the img_lock
            // click keeps the same mapping.
            img_lock.setImageResource(mPages.get(key).bijiPage.getPagestatus() == 1 ? R.mipmap.round_unlock : R.mipmap.round_lock);
        }
        ischangepage = false;

    }

    /**
     * Defaults iscache to true.
     */
    public void onConnect_clear(String key, boolean isgetbg) {
        onConnect_clear(key, isgetbg, true);
    }

    /**
     * Defaults to fetching the background and using the cache, as page changes do.
     */
    public void onConnect_clear(String key) {
        onConnect_clear(key, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_history:
            case R.id.btn_menu_history:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                Intent intent = new Intent(this, DrawHistoryActivity.class);
                intent.putExtra("id", "" + mPages.get(pagetype + "_" + pageno).bijiPage.getId());
                startActivity(intent);
                break;
            case R.id.btn_thumbnail:
            case R.id.btn_menu_thumbnail:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                Intent intent2 = new Intent(this, ThumbnailActivity.class);
                intent2.putExtra("id", "" + mPages.get(pagetype + "_" + pageno).bijiPage.getBiji_id());
                // Request code 2: onActivityResult selects the page whose id the thumbnail screen
                // returns.
                startActivityForResult(intent2, 2);

                break;
            case R.id.btn_menu_mark:
            case R.id.btn_mark:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                Intent intent1 = new Intent(this, MarkActivity.class);
                intent1.putExtra("bijipageid", mPages.get(pagetype + "_" + pageno).bijiPage.getId());
                // Request code 1: onActivityResult reloads the marks of the page MarkActivity
                // returns.
                startActivityForResult(intent1, 1);

                break;
            case R.id.img_clean:
                DialogCommon.Builder builder = new DialogCommon.Builder(DrawActivity.this);
                builder.setTitle("页面清空数据无法恢复，是否清空？");
                builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes the page's data and image files, flags the page with isupdate 1
                        // and reports status 1 through BluetoothLEService. It then reloads the
                        // page without fetching the background and with iscache false.
                        DataFileUtil.cleardata(mPages.get(pagetype + "_" + pageno).bijiPage.getFileurl(), mPages.get(pagetype + "_" + pageno).bijiPage.getImageurl());
                        mPages.get(pagetype + "_" + pageno).bijiPage.setIsupdate(1);
                        mPages.get(pagetype + "_" + pageno).bijiPage.update();
                        BluetoothLEService.updateBijiPagestatus(mPages.get(pagetype + "_" + pageno).bijiPage, 1);
                        mPages.get(pagetype + "_" + pageno).removeAllPoints();
                        DebugUtil.showInfo("onConnect_clear##", "onConnect_clear111");
                        onConnect_clear(pagetype + "_" + pageno, false, false);
                    }
                });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case R.id.img_lock:
                // Status 1 means unlocked: pressing locks the page and stores 0. Otherwise
                // unlockPage gets the id, page number and type, and the status becomes 1.
                if (mPages.get(pagetype + "_" + pageno).bijiPage.getPagestatus() == 1) {
                    BijiPage.lockPage(mPages.get(pagetype + "_" + pageno).bijiPage.getId());
                    img_lock.setImageResource(R.mipmap.round_lock);
                    mPages.get(pagetype + "_" + pageno).bijiPage.setPagestatus(0);
                } else {
                    BijiPage.unlockPage(mPages.get(pagetype + "_" + pageno).bijiPage.getId(),
                            mPages.get(pagetype + "_" + pageno).bijiPage.getPageno(),
                            mPages.get(pagetype + "_" + pageno).bijiPage.getPagetype());
                    img_lock.setImageResource(R.mipmap.round_unlock);
                    mPages.get(pagetype + "_" + pageno).bijiPage.setPagestatus(1);
                }
                break;
            case R.id.img_selectcolor:
            case R.id.ll_color:
                Intent intent2_1 = new Intent(DrawActivity.this, SelectColorActivity.class);
                // Passes the colour button's left and right edges to SelectColorActivity.
                intent2_1.putExtra("left", ll_color.getLeft());
                intent2_1.putExtra("right", ll_color.getRight());
                startActivity(intent2_1);
                break;
            case R.id.ll_alpha:
                if (sb_alpha.getVisibility() == View.VISIBLE) {
                    sb_alpha.setVisibility(View.GONE);
                    ll_zhezhao.setVisibility(View.GONE);

                } else {
                    ll_zhezhao.setVisibility(View.VISIBLE);
                    sb_alpha.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ll_num:
                if (sb_num.getVisibility() == View.VISIBLE) {
                    sb_num.setVisibility(View.GONE);
                    ll_zhezhao.setVisibility(View.GONE);
                    img_arrow.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_arrow.getLayoutParams();
                    // Centres the arrow under ll_num; for example, left 100 and right 200 give a
                    // margin of 150.
                    params.leftMargin = (ll_num.getLeft() + ll_num.getRight()) / 2;
                    img_arrow.setLayoutParams(params);
                    img_arrow.setVisibility(View.VISIBLE);
                    ll_zhezhao.setVisibility(View.VISIBLE);
                    sb_num.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ll_zhezhao:
                // Tapping the overlay closes every popup it was shown for.
                ll_zhezhao.setVisibility(View.GONE);
                sb_alpha.setVisibility(View.GONE);
                sb_num.setVisibility(View.GONE);
                ll_menu.setVisibility(View.GONE);
                img_arrow.setVisibility(View.GONE);
                break;
            case R.id.btn_change:
                // Broadcasts a fixed three-byte command under "ACTION_SEND_DATA".
                Intent intentdata = new Intent("ACTION_SEND_DATA");
                intentdata.putExtra("data",
                        new byte[]{0x00, 0x0d, 0x01});
                sendBroadcast(intentdata);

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
            case R.id.btn_menu_share:
                ll_menu.setVisibility(View.GONE);
                ll_zhezhao.setVisibility(View.GONE);
                // Saves the drawing before sharing; ShareCommond receives the notebook id and the
                // page id.
                String imgurl = mDrawView.saveBitmap();
                ShareCommond.sharetofriend(this, "" + mPages.get(pagetype + "_" + pageno).bijiPage.getBiji_id(), "" + mPages.get(pagetype + "_" + pageno).bijiPage.getId());

                break;
            case R.id.btn_menu_ocr:
                String imgurl1 = mDrawView.saveBitmap();

                // An empty path skips the OCR upload.
                if (!imgurl1.equals("")) {
                    postOcr(pagetype + "", pageno + "", imgurl1);
                }
                break;
            case R.id.btn_menu_ocrrecord:
                Intent intent3 = new Intent();
                intent3.setClass(this, OcrActivity.class);
                intent3.putExtra("bijipageid", "" + mPages.get(pagetype + "_" + pageno).bijiPage.getId());
                startActivity(intent3);
                break;
            case R.id.btn_menu_decoderate:
                // txt_lost visibility mirrors the setting: the command sends 0 to stop and 1 to
                // start. drawData fills txt_lost from points in the reserved pressure range.
                if (txt_lost.getVisibility() == View.VISIBLE) {
                    btn_menu_decoderate.setText("印刷质量检测打开");
                    txt_lost.setVisibility(View.GONE);
                    BlueCommand.senddecodeingrate(DrawActivity.this, (byte) 0);

                } else {
                    btn_menu_decoderate.setText("印刷质量检测关闭");
                    txt_lost.setVisibility(View.VISIBLE);
                    BlueCommand.senddecodeingrate(DrawActivity.this, (byte) 1);
                }

                break;
            case R.id.btn_menu_savefile:
                DebugUtil.showInfo("btn_menu_savefile", "btn_menu_savefile");
                // The file name is a 14-digit local timestamp plus ".jpg", and the bitmap comes
                // from the drawing view's temporary bitmap.
                String pers = DateUtil.getDateString(new Date(), "yyyyMMddHHmmss");
                String filename = pers + ".jpg";
                Bitmap bitmap = mDrawView.getTempBitmap();

                SavePhoto photo = new SavePhoto(DrawActivity.this);
                photo.saveBitmap(bitmap, filename);
                ToastUtil.show("保存成功");

                break;

        }

    }

    /**
     * Posts the page number, paper name and user id as JSON. On code "200" it parses the nested
     * "response" string and stores each "words" entry as an Ocr row for the page, then opens
     * OcrActivity. _pagetype selects the page, while the rows record the activity's current
     * pagetype and pageno.
     */
    public void getOcr(String _pagetype, String pageno, String Userid) {
        JsonObject jsonObj = new JsonObject();

        jsonObj.addProperty("pageNo", pageno);
        jsonObj.addProperty("paperType", BijiListType.__paper_type[Util.getIntByStr(_pagetype)]);
        jsonObj.addProperty("userid", Userid);

        try {
            DebugUtil.showInfo("api_ocrimg", "api_ocrimg postAsync " + jsonObj.toString());

            PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_ocrimg, jsonObj, new PostCallback() {
                @Override
                public void onError(JsonObject result) {
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg error " + result.toString());
                }

                @Override
                public void onSuccess(JsonObject result) {
                    DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                    if (Util.getJsonToStr(result.get("code")).equals("200")) {

                        // The "response" field is itself JSON text and is parsed a second time to
                        // reach words_result.
                        String response = Util.getJsonToStr(result.get("response"));
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(response).getAsJsonObject();
                        String log_id = Util.getJsonToStr(obj.get("log_id"));
                        String words_result_num = Util.getJsonToStr(obj.get("words_result_num"));
                        String words_result = Util.getJsonToStr(obj.get("words_result"));

                        int bijipageid = mPages.get(_pagetype + "_" + pageno).bijiPage.getId();
                        int bijiid = mPages.get(_pagetype + "_" + pageno).bijiPage.getBiji_id();
                        try {
                            JSONArray jsonArray = new JSONArray(words_result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String words = Util.getJsonToStr(jsonArray.getJSONObject(i).get("words"));
                                Ocr.insertdata(Util.getIntByStr(pagetype), "" + bijipageid, Util.getLongByStr(DrawActivity.this.pageno), "", words, "" + bijiid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent intent3 = new Intent();
                        intent3.setClass(DrawActivity.this, OcrActivity.class);
                        DebugUtil.showInfo("bijipageid 1 ", Util.getStrbyobj(bijipageid) + "  ");
                        intent3.putExtra("bijipageid", "" + Util.getStrbyobj(bijipageid));
                        startActivity(intent3);
                        ToastUtil.show("识别成功");
                    } else {
                        ToastUtil.show("识别失败");
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uploads the saved page image with the page number, paper name and device id. A loading
     * dialog stays up until either callback. On success, each recognised line is stored as an Ocr
     * row carrying the page's image path, and OcrActivity opens.
     */
    public void postOcr(String pagetype, String pageno, final String imgurl) {
        LoadingDialog.showDialogForLoading(this);


        // Keeps the leading slash: "/a/b/p.png" gives "/p.png".
        String filename = imgurl.substring(imgurl.lastIndexOf("/"));
        String Userid = DeviceOnlyIdUtils.getOnlyID(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNo", pageno);
        map.put("paperType", BijiListType.__paper_type[Util.getIntByStr(pagetype)]);
        map.put("userid", Userid);
        PostRequestUtil.uploadAsync(PostRequestUtil.api_ocrimg, imgurl, filename, map, new PostCallback() {

            @Override
            public void onError(JsonObject result) {
                DebugUtil.showInfo("postOcr", "onError " + result.toString());
                LoadingDialog.cancelDialogForLoading();
            }

            @Override
            public void onSuccess(JsonObject result) {
                LoadingDialog.cancelDialogForLoading();
                DebugUtil.showInfo("api_bookpagebg", "api_bookpagebg " + result.toString());
                if (Util.getJsonToStr(result.get("code")).equals("200")) {

                    String response = Util.getJsonToStr(result.get("response"));
                    JsonParser parser = new JsonParser();
                    JsonObject obj = parser.parse(response).getAsJsonObject();
                    String log_id = Util.getJsonToStr(obj.get("log_id"));
                    String words_result_num = Util.getJsonToStr(obj.get("words_result_num"));
                    String words_result = Util.getJsonToStr(obj.get("words_result"));

                    // The page is looked up with the arguments captured at upload time, so it is
                    // the page that was uploaded even if the user has moved on.
                    int bijipageid = mPages.get(pagetype + "_" + pageno).bijiPage.getId();
                    int bijiid = mPages.get(pagetype + "_" + pageno).bijiPage.getBiji_id();
                    String fileurl = mPages.get(pagetype + "_" + pageno).bijiPage.getImageurl();
                    try {
                        JSONArray jsonArray = new JSONArray(words_result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String words = Util.getJsonToStr(jsonArray.getJSONObject(i).get("words"));
                            Ocr.insertdata(Util.getIntByStr(DrawActivity.this.pagetype), "" + bijipageid, Util.getLongByStr(DrawActivity.this.pageno), fileurl, words, "" + bijiid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent3 = new Intent();
                    intent3.setClass(DrawActivity.this, OcrActivity.class);
                    intent3.putExtra("bijipageid", "" + Util.getStrbyobj(bijipageid));
                    startActivity(intent3);
                } else {
                    ToastUtil.show("识别失败");
                }
            }

        });

    }

    /**
     * Every broadcast first dismisses the loading dialog; "ACTION_RECIEVE_DBUFF" then drains the
     * queued pen points.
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
                case "ACTION__ACCELEROMETER_DATA":
                    final Bundle bundle = intent.getExtras();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Only the pen-data action is registered for this receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECIEVE_DBUFF");
        return intentFilter;
    }

    /**
     * Drains BledataUtil on the UI thread, keeping Constants.iscansendboath false until the loop
     * ends. A point is drawn only if no page switch is in progress and it is on the same page as
     * the point getlast returns; otherwise it is dropped. A point on another paper type or outside
     * the notebook's page range closes the activity, as does any point when the notebook's status
     * is not 0.
     */
    public void drawData() {

        DebugUtil.showInfo("drawData###", "recies_data## ");
        hidetab(true);
        while (BledataUtil.size() > 0) {

            PointData pdata = BledataUtil.pointpop();


            PointData lastdata = BledataUtil.getlast();
            long lastpageno = -1;
            if (lastdata != null) {
                lastpageno = lastdata.getPage_no();
            }
            if (pdata != null && ischangepage == false && (lastdata == null || lastpageno == pdata.getPage_no())) {

                long pageno0 = pdata.getPage_no();
                int paperType = pdata.getPaper_type();
                Constants.iscansendboath = false;
                DebugUtil.showInfo("drawData###", "recies_data## " + pagetype + "  " + pageno + "  " + pdata.getTime_stamp() + "  " + pdata.getPaper_type() + "   " + pdata.getPage_no() + "  " + pdata.getX() + "  " + pdata.getY() + "  " + pdata.isStroke_start() + "  " + pdata.isStroke_end() + "  " + pdata.isIsvirtual());
                // Example: notebook pageno 100 with pagecount 50 accepts pages 100 through 150
                // inclusive; page 151 finishes the activity.
                if ((!Util.isStringNull(pagetype) && !pagetype.equals(pdata.getPaper_type() + "")) || biji.getPageno() > pageno0 || (biji.getPageno() + biji.getPagecount()) < pageno0 || biji.getStatus() != 0) {
                    DebugUtil.showError("bijifinish", "recies_data## changepage " + pagetype + "  " + pageno + "  " + pdata.getPaper_type() + "   " + pdata.getPage_no());
                    DebugUtil.showError("bijifinish", "recies_data## changepage@@ " + biji.getPageno() + "  " + biji.getPagecount() + "   " + biji.getStatus());
                    finish();
                    return;
                }

                // A page the pen reaches that is not loaded yet is read from the database and
                // added to mPages and the sorted key list, and the seek bar maximum is raised. If
                // the database has no such page, one more point is popped and the method returns,
                // leaving the rest queued.
                if (!mPages.containsKey(pdata.getPaper_type() + "_" + pdata.getPage_no())) {
                    int index = mPages.size();
                    DebugUtil.showInfo("readdata", "drawData###%%%pageno " + pageno0 + "  " + paperType);
                    BijiPage currentBijiPage = BijiPage.selectOneBypageno(pageno0, paperType, Util.getIntByStr(id));
                    if (currentBijiPage == null) {
                        Constants.iscansendboath = true;
                        BledataUtil.pointpop();
                        return;
                    }
                    Page page = new Page(index, currentBijiPage, this);
                    DebugUtil.showInfo("readdata", "drawData###%%% " + currentBijiPage.getPageno());
                    page.getPacageData();
                    mPages.put(currentBijiPage.getPagetype() + "_" + currentBijiPage.getPageno(), page);
                    if (!itemspageno.contains(currentBijiPage.getPno())) {
                        itemspageno.add(currentBijiPage.getPno());
                    }
                    Collections.sort(itemspageno, new StringComparator());
                    sb_num.setMax(mPages.size() - 1);
                }
                int color = (int) SharedPreferencesUtils.getParam(this, "default_color", Constants.color_default);
                int af = (int) SharedPreferencesUtils.getParam(this, "default_alpha", Constants.alpha_default);
                // Stored alpha is a percentage: 60 gives 0.6, combined with the stored colour by
                // UtilMethod.ColorValueOf.
                float alpha = af / 100.0f;
                cr = UtilMethod.ColorValueOf(color, alpha);
                int radomint = Util.getRandomInt(0, 5);
                long currentlong = (new Date()).getTime();
                // Pressure at or above MIN_PRESSURE_VALUE is ink and is stored on its page with
                // colour, style, width and arrival time. Lower values at or above
                // FUNC_RESERVE_START are taken as a decode-rate report and shown in txt_lost.
                if (pdata.getPress() >= Constants.MIN_PRESSURE_VALUE) {
                    mPages.get(paperType + "_" + pageno0).insertTrackPoint(pdata, cr, pen_type, pen_width, currentlong);
                } else if (pdata.getPress() >= Constants.FUNC_RESERVE_START) {
                    Log.d("sendPress ", "sendPress " + pdata.getDecoderate());


                    txt_lost.setText("印刷质量:" + Util.getIntByStr(pdata.getDecoderate()));
                }
                // Points on the current page are tested against its regions and drawn at once.
                // Points on another loaded page first switch to it through setPageSelect and
                // reload its regions. They also schedule a check 100 ms later in case that page is
                // flagged for redraw.
                if (pageno0 == pageno && ("" + paperType).equals(pagetype)) {
                    functionAction(pdata);
                    mDrawView.drawRealtimePoint(pdata, cr, pen_type, pen_width);

                } else {
                    Log.d("initDrawpageno ", pageno0 + " pageno " + pageno + "  " + paperType + " pageno " + pagetype);
                    setPageSelect(pageno0, paperType);
                    initFunctionCode();
                    functionAction(pdata);
                    RedrawThreadnow();
                    mDrawView.drawRealtimePoint(pdata, cr, pen_type, pen_width);

                }

                cr = UtilMethod.ColorValueOf(color, alpha);
            }


        }
        // Refreshes the page count, which may have grown above.
        if (mPages != null) {
            txt_page.setText("" + mPages.size());
        }
        Constants.iscansendboath = true;

    }

    /**
     * Replaced by RedrawThread and cancelled in onDestroy.
     */
    Timer Redrawtimer = new Timer();

    /**
     * Fires every redraw_time ms on the Timer's own thread and runs the check on the UI thread. A
     * TimerTask instance can be scheduled only once, so this method must not be called again with
     * the same task.
     */
    public void RedrawThread() {
        Redrawtimer = new Timer();
        Redrawtimer.schedule(task, Constants.redraw_time, Constants.redraw_time);
    }

    /**
     * Reloads and redraws the current page when its stored isupdate flag is 1, as the clear action
     * sets it, then stores 0. Each flagged change therefore causes one redraw. Runs on the UI
     * thread so it can touch views and mPages.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() { runOnUiThread(() -> {


            DebugUtil.showInfo("TimerTask#$####", "pageno  " + pageno);

            BijiPage currentBijiPage = BijiPage.selectOneBypageno(Util.getIntByStr(pageno), Util.getIntByStr(pagetype), Util.getIntByStr(id));
            if (currentBijiPage != null && currentBijiPage.isIsupdate() == 1) {


                mPages.get(pagetype + "_" + pageno).getPacageData(true);
                canvasFrame.initbitmapAsyn(true);
                currentBijiPage.setIsupdate(0);
                currentBijiPage.update();
            }
        }); }
    };

    /**
     * One-shot form of the same check, run 100 ms after drawData moves to another page.
     */
    public void RedrawThreadnow() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() { runOnUiThread(() -> {
                DebugUtil.showError("TimerTask#$####RedrawThreadnow", "  pagetype=" + pagetype + "  pageno=" + pageno);
                BijiPage currentBijiPage = BijiPage.selectOneBypageno(Util.getIntByStr(pageno), Util.getIntByStr(pagetype), Util.getIntByStr(id));
                if (currentBijiPage != null && currentBijiPage.isIsupdate() == 1) {
                    mPages.get(pagetype + "_" + pageno).getPacageData(true);
                    canvasFrame.initbitmapAsyn(true);
                    currentBijiPage.setIsupdate(0);
                    currentBijiPage.update();
                }
            }); }
        }, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {

            Bundle extras = data.getExtras();
            if (extras != null) {
                int bjpageid = extras.getInt("bijipageid");
                BijiPage newbjp = BijiPage.selectOne(bjpageid + "");
                mPages.get(newbjp.getPagetype() + "_" + newbjp.getPageno()).bijiPage.setList_mark(newbjp.getList_mark());
                setMark();
            }
        } else if (requestCode == 2 && data != null) {

            Bundle extras = data.getExtras();
            if (extras != null) {
                int bjpageid = extras.getInt("bijipageid");
                BijiPage newbjp = BijiPage.selectOne(bjpageid + "");
                setPageSelect(newbjp.getPageno(), newbjp.getPagetype());
            }
        }

    }

    /**
     * On API 17 and later, a navigation bar is assumed when the real screen height differs from
     * the usable height, for example 2340 against 2210. On older devices, it is assumed only when
     * there is neither a permanent menu key nor a back key.
     */
    public boolean isNavigationBarShow(Activity activity) {//获取当前设备的屏幕的显示的状态，来确定是否有导航栏
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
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

    @Override
    public void onGlobalLayout() {
        DebugUtil.showInfo("onGlobalLayout ", " onGlobalLayout ###!!! last ");
        boolean isNavigationBarShow = isNavigationBarShow(this);
        if (isshowbottom != isNavigationBarShow) {
            isshowbottom = isNavigationBarShow;
            screen_width = Util.getScreenWidth(this);
            screen_height = Util.getScreenHeight(this);

            canvasFrame.initbitmapAsyn(true);


        }

    }

    /**
     * Shows the mark dialog and pre-fills the title and colour when markid is not -1. Six swatches
     * set edt_color's background and store the colour int as its tag, and tapping edt_color
     * toggles the palette. Confirm writes the title and the tagged colour to the mark and
     * refreshes the labels; with markid -1 nothing is stored.
     */
    public void editMark(final View v, final int markid) {
        DialogCommon.Builder builder = new DialogCommon.Builder(DrawActivity.this);
                    builder.setTitle("添加标签");
                    LayoutInflater factory = LayoutInflater.from(DrawActivity.this);
                    View rowView = factory.inflate(R.layout.dialog_edit, null);
                    final ImageView edt_color = rowView.findViewById(R.id.edt_color);
                    final EditText edt = rowView.findViewById(R.id.edt_miaoshu);
                    if (markid != -1) {
                        Mark m = Mark.selectOne(markid);
                        Util.setDrawColor(edt_color, m.getColor());
                        edt_color.setTag(m.getColor());
                        edt.setText(m.getTitle());
                    }
                    builder.setEditView(rowView);
                    final LinearLayout select_color = rowView.findViewById(R.id.select_color);

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.select_red:
                                    edt_color.setBackgroundResource(R.color.color_red);
                                    // The tag holds the colour int that the confirm button reads
                                    // back through Util.getIntByStr.
                                    edt_color.setTag(getResources().getColor(R.color.color_red));
                                    break;
                                case R.id.select_blue:
                                    edt_color.setBackgroundResource(R.color.color_blue);
                                    edt_color.setTag(getResources().getColor(R.color.color_blue));
                                    break;
                                case R.id.select_orange:
                                    edt_color.setBackgroundResource(R.color.color_orange);
                                    edt_color.setTag(getResources().getColor(R.color.color_orange));
                                    break;
                                case R.id.select_black:
                                    edt_color.setBackgroundResource(R.color.color_black);
                                    edt_color.setTag(getResources().getColor(R.color.color_black));
                                    break;
                                case R.id.select_yellow:
                                    edt_color.setBackgroundResource(R.color.color_yellow);
                                    edt_color.setTag(getResources().getColor(R.color.color_yellow));
                                    break;
                                case R.id.select_green:
                                    edt_color.setBackgroundResource(R.color.color_green);
                                    edt_color.setTag(getResources().getColor(R.color.color_green));
                                    break;

                            }
                        }
                    };
                    ImageView select_blue = rowView.findViewById(R.id.select_blue);
                    ImageView select_red = rowView.findViewById(R.id.select_red);
                    ImageView select_orange = rowView.findViewById(R.id.select_orange);
                    ImageView select_black = rowView.findViewById(R.id.select_black);
                    ImageView select_yellow = rowView.findViewById(R.id.select_yellow);
                    ImageView select_green = rowView.findViewById(R.id.select_green);
                    select_blue.setOnClickListener(onClickListener);
                    select_red.setOnClickListener(onClickListener);
                    select_orange.setOnClickListener(onClickListener);
                    select_black.setOnClickListener(onClickListener);
                    select_yellow.setOnClickListener(onClickListener);
                    select_green.setOnClickListener(onClickListener);
                    edt_color.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (select_color.getVisibility() == View.VISIBLE) {
                                select_color.setVisibility(View.GONE);
                            } else {
                                select_color.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {// 设置确定按钮
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    String title = Util.getStrbyobj(edt.getText());
                                    if (markid != -1) {
                                        Mark mark = Mark.selectOne(markid);
                                        mark.setTitle(title);
                                        mark.setColor(Util.getIntByStr(edt_color.getTag()));
                                        mark.update();
                                        setMark();
                                    }

                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    builder.create().show();
    }
}
