/*
 * Shows one note's cover screen. It loads the note named by the "id" extra and shows its cover
 * image, title and remark read-only. From there the user can switch editing on and off, pick a new
 * cover from the bundled "fengmian" assets, or swipe left to open a drawing screen. initView must
 * run after setContentView because it looks up the views, and inside it setData must fill
 * imgfilelist before setGridView reads it. The biji field is shared by the edit, cover-pick and
 * swipe paths: each one writes it back or reads its dirname, imgurl or type.
 */
package com.dalrilor.bibinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.model.Biji;
import com.bumptech.glide.Glide;
import com.tencent.tauth.Tencent;

import java.io.IOException;

public class FengmianActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    ImageView btn_share;
    Button btn_setting, btn_edit;
    ImageView img_fengmian;
    EditText edt_title, edt_beizhu;
    LinearLayout ll_edt;
    GridView grid_top;
    HorizontalScrollView hsc_img;
    LinearLayout ll_img;
    /**
     * Empty by default; it is passed unchanged as the "id" extra to the drawing screen on a swipe.
     */
    String id = "";
    Biji biji;
    /**
     * Names listed under assets/fengmian, null until setData runs; setGridView and the item click
     * listener index into it.
     */
    String[] imgfilelist = null;
    /**
     * X position of the last ACTION_DOWN on any of the four views that share onTouch, compared
     * again on ACTION_UP.
     */
    float tounstart = 0;
    RelativeLayout rl_parent;

    Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fengmian);
        AppManager.getAppManager().addActivity(this);
        initView();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(),"com.dalrilor.bibinotes.fileprovider");
    }

    @Override
    public void initView() {
        super.initView();

        Bundle bunder = getIntent().getExtras();
        // finish() only schedules closing, so the method keeps running with id still empty; the
        // null check on biji below then decides whether to return early.
        if (bunder != null) {
            id = bunder.getString("id");
        } else {
            ToastUtil.show("数据错误");
            finish();
        }

        biji = Biji.selectOne(id);
        if (biji == null) {
            ToastUtil.show("没有指定笔记");
            finish();
            // Needed because finish() does not stop this method; without it the view setup below
            // would dereference a null biji.
            return;
        }
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_setting = (Button) findViewById(R.id.btn_setting);
        btn_edit = (Button) findViewById(R.id.btn_edit);

        img_fengmian = (ImageView) findViewById(R.id.img_fengmian);
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_beizhu = (EditText) findViewById(R.id.edt_beizhu);
        ll_edt = (LinearLayout) findViewById(R.id.ll_edt);
        grid_top = (GridView) findViewById(R.id.grid_top);
        hsc_img = (HorizontalScrollView) findViewById(R.id.hsc_img);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);

        // Both fields start read-only: with focus disabled, a tap does not open the keyboard.
        // showedit enables focus and hideedit disables it again.
        edt_title.setFocusable(false);//输入框不可编辑
        edt_title.setFocusableInTouchMode(false);
        edt_beizhu.setFocusable(false);//输入框不可编辑
        edt_beizhu.setFocusableInTouchMode(false);


        btn_share.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        ll_img.setOnClickListener(this);

        // Glide runs only when a path is stored; a blank path leaves whatever image the layout
        // gives img_fengmian.
        if (!Util.isStringNull(biji.getImgurl())) {
            Glide.with(this).load(biji.getImgurl()).into(img_fengmian);
        }

        edt_beizhu.setText(biji.getBeizhu());
        edt_title.setText(biji.getTitle());
        // If listing the assets throws, setGridView is skipped and the grid stays empty, but the
        // touch listeners below are still attached.
        try {
            setData();
            setGridView();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These four views all feed the same swipe detection in onTouch; rl_parent catches swipes
        // that start on the background.
        img_fengmian.setOnTouchListener(this);
        rl_parent.setOnTouchListener(this);
        edt_title.setOnTouchListener(this);
        edt_beizhu.setOnTouchListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // The button text doubles as the edit state: "编辑" means the fields are read-only,
                // so a click enters edit mode; any other text (set by showedit) saves and leaves
                // edit mode.
                if (btn_edit.getText().equals("编辑")) {
                    showedit();
                } else {
                    hideedit();

                }
                break;
            // The settings button and the image panel share one toggle, so tapping the panel
            // itself hides it again.
            case R.id.btn_setting:
            case R.id.ll_img:
                if(ll_img.getVisibility() == View.VISIBLE){
                    ll_img.setVisibility(View.GONE);
                }else {
                    ll_img.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Changes only the look and focus of the fields; nothing is saved until hideedit runs.
     */
    public void showedit() {
        btn_edit.setText("确定修改");
        edt_title.setBackgroundResource(R.drawable.shape_editbox);
        edt_beizhu.setBackgroundResource(R.drawable.shape_editbox);

        edt_title.setFocusable(true);//输入框可编辑
        edt_title.setFocusableInTouchMode(true);
        edt_beizhu.setFocusable(true);//输入框可编辑
        edt_beizhu.setFocusableInTouchMode(true);
        edt_beizhu.setHint("请输入备注");
        edt_title.setHint("请输入标题");
    }

    /**
     * Restores the read-only look, then copies both field texts into biji and persists them with
     * update(); this runs on every exit from edit mode, even if nothing changed.
     */
    public void hideedit() {
        btn_edit.setText("编辑");
        edt_title.setBackgroundResource(R.color.transparent);
        edt_beizhu.setBackgroundResource(R.color.transparent);

        edt_title.setFocusable(false);//输入框不可编辑
        edt_title.setFocusableInTouchMode(false);
        edt_beizhu.setFocusable(false);//输入框不可编辑
        edt_beizhu.setFocusableInTouchMode(false);

        edt_beizhu.setHint("");
        edt_title.setHint("");

        biji.setTitle(Util.getStrbyobj(edt_title.getText()));
        biji.setBeizhu(Util.getStrbyobj(edt_beizhu.getText()));

        biji.update();

    }

    private void setData() throws IOException {
        imgfilelist = getAssets().list("fengmian");
    }

    /**
     * Lays the grid out as a single horizontal row inside hsc_img: every asset gets a 104dp slot
     * and a 100dp column. For example, 6 assets at density 2.0 give allWidth = 6*104*2 = 1248 px
     * and itemWidth = 200 px.
     */
    private void setGridView() {
        int size = imgfilelist.length;
        DisplayMetrics dm = new DisplayMetrics();
        FengmianActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth = (int) (size * 104 * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        int itemWidth = (int) (100 * density);

        grid_top.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        grid_top.setColumnWidth(itemWidth); // 设置列表项宽
        grid_top.setHorizontalSpacing(5); // 设置列表项水平间距
        grid_top.setStretchMode(GridView.NO_STRETCH);
        // One column per asset, so every item sits in the same row and the scroll view does the
        // scrolling.
        grid_top.setNumColumns(size); // 设置列数量=列表集合数


        GridViewAdapter gridViewAdapter = new GridViewAdapter(getApplicationContext(), imgfilelist);
        grid_top.setAdapter(gridViewAdapter);

        grid_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Decodes the chosen asset and saves it into the note's folder, which returns the
                // new path. The old file is deleted before setImgurl because the old path is lost
                // once it is overwritten. The new path is stored with save() and the image is
                // reloaded.
                String assetsname = "fengmian/" + imgfilelist[i];
                Bitmap newbitmap = FileUtil.getImageFromAssetsFile(FengmianActivity.this, assetsname);
                String newfilename = FileUtil.saveFengmian(FengmianActivity.this, biji.getDirname(), newbitmap);

                FileUtil.deleteFile(biji.getImgurl());

                biji.setImgurl(newfilename);
                biji.save();

                if (!Util.isStringNull(biji.getImgurl())) {
                    Glide.with(FengmianActivity.this).load(biji.getImgurl()).into(img_fengmian);
                }
                // Glide loads from the saved file path rather than from this bitmap, so the bitmap
                // can be recycled right after.
                newbitmap.recycle();
            }
        });

    }

    /**
     * Backs the cover grid with a string array of asset names; an item's id is simply its
     * position.
     */
    public class GridViewAdapter extends BaseAdapter {

        String[] imgfilelist;
        Context context;

        public GridViewAdapter(Context context, String[] imgfilelist) {
            this.imgfilelist = imgfilelist;
            this.context = context;
        }

        @Override
        public int getCount() {
            return imgfilelist.length;
        }

        @Override
        public Object getItem(int i) {
            return imgfilelist[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh item on every call with a null parent, without reusing the recycled
            // view.
            View rl = LayoutInflater.from(context).inflate(R.layout.item_img, null);
            ImageView imgview = (ImageView) rl.findViewById(R.id.img_top);

            String assetsname = "file:///android_asset/fengmian/" + imgfilelist[i];
            Glide.with(FengmianActivity.this).load(assetsname).placeholder(R.mipmap.splash).into(imgview);

            return rl;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The mask strips the pointer-index bits, so DOWN and UP still match during multi-touch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tounstart = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // 向左滑动超过300像素时进入绘图界面
                if (event.getX() - tounstart < -300) {
                    // Example: a down at x=800 and an up at x=450 give -350 < -300, so navigation
                    // happens; an up at x=600 gives -200 and nothing happens. Type 1 opens the
                    // blackboard drawing screen, and any other type opens the standard one.
                    Intent intent = null;
                    if (biji.getType() == 1) {
                        intent = new Intent(FengmianActivity.this, BlackboardDrawActivity.class);
                    } else {
                        intent = new Intent(FengmianActivity.this, DrawActivity.class);
                    }
                    intent.putExtra("id", id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    // Finishing removes the cover screen from the back stack, so Back from the
                    // drawing screen does not return here.
                    finish();
                }
                break;

        }
        // Returning false lets each view's own touch handling run as well, for example the
        // EditText's.
        return false;
    }


}
