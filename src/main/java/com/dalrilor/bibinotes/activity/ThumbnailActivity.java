/*
 * Shows every page of one note as a two-column grid of thumbnails and hands the chosen page back
 * to the caller. initView loads the note named by the "id" extra and its pages, and closes the
 * screen with a toast when the extra, the note or its pages are missing. Only after those checks
 * does setList size the cells from the screen width and the note's height-to-width ratio. The
 * adapter reports a tap through callback, which returns that page's id as the activity result.
 * DrawThread renders page bitmaps to their files, and MyLoader loads images for a banner.
 */
package com.dalrilor.bibinotes.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.ThumbnailAdapter;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.task.AppAsyncTask;
import com.dalrilor.bibinotes.view.NoScrollGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailActivity extends BaseActivity implements View.OnClickListener {
    NoScrollGridView scroll_list;
    /**
     * Pages of the note in the order the query returns them; the position the adapter reports is
     * looked up in this list, so it must stay as it is while the grid is shown.
     */
    List<BijiPage> bijiPages=new ArrayList<>();
    Biji biji;
    AppAsyncTask.BitmapsaveTask bitmapsaveTask;
    /**
     * Height-to-width ratio of the note's pages, used to give each thumbnail the page's shape; 2
     * holds only until initView replaces it.
     */
    float bili=2;
    ImageView btn_share;
    ThumbnailAdapter thumbnailAdapter;
    TextView txt_title;
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumbnail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        scroll_list=findViewById(R.id.scroll_list);
        txt_title=findViewById(R.id.txt_title);
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            id=extras.getString("id");
        }else{
            ToastUtil.show("数据错误");
            finish();
            return;
        }
        // Each check below shows a toast, finishes the activity and returns early, so setList runs
        // only for a note that exists and has at least one page.
        biji=Biji.selectOne(id);
        if (biji==null){
            ToastUtil.show("没有指定笔记");
            finish();
            return;
        }
        bijiPages=BijiPage.selectAllbyBijiid(id);
        if (bijiPages==null||bijiPages.size()<=0){
            ToastUtil.show("没有指定笔记");
            finish();
            return;
        }
        txt_title.setText(Util.getStringRes(R.string.title_trumbnail)+"("+bijiPages.size()+")");
        // Both sizes are stored as strings on the note and parsed here; for a page 1000 wide and
        // 1500 high the ratio is 1500 / 1000 = 1.5.
        bili= Util.getFloatByStr(biji.getHeight())/ Util.getFloatByStr(biji.getWidth());
        setList();
    }
    /**缩略图列表*/
    private void setList() {
        List<String> list=new ArrayList<>();
        list=new ArrayList<>();
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two columns share the screen width after the dp35 margin is taken off; with a 1080 px
        // screen and a 105 px margin each cell is (1080 - 105) / 2 = 487.5 px wide, and with a
        // ratio of 1.5 it is 731.25 px tall.
        float width=(dm.widthPixels- Util.getDimensRes(R.dimen.dp35))/2;
        float height=width*bili;
        thumbnailAdapter=new ThumbnailAdapter(this,R.layout.item_thumbnail,bijiPages,width,height,callback);
        scroll_list.setAdapter(thumbnailAdapter);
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
    CommonInterface callback=new CommonInterface() {
        @Override
        public void callback(Object object) {

        }

        @Override
        public void callback(int code, Object object) {
            // The object carries the tapped position; that page's id goes back to the caller as
            // "bijipageid" with RESULT_OK, and the screen closes.
            int i = Util.getIntByStr(object);
            Intent intent=new Intent();
            intent.putExtra("bijipageid",bijiPages.get(i).getId());
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    /**
     * Renders each page in turn off the main thread and writes the bitmap to that page's image
     * path; a page whose render returns null is skipped and keeps its old file.
     */
    public class DrawThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < bijiPages.size(); i++) {
                Bitmap bitmap=DataFileUtil.drawPageBitmap(ThumbnailActivity.this,bijiPages.get(i),-1);
                if (bitmap!=null){
                    DataFileUtil.saveBitmap(bijiPages.get(i).getImageurl(),bitmap);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    public static String getStringFromDrawableRes(Context context, int id) {
        Resources resources = context.getResources();
        final String BASE_PATH = ContentResolver.SCHEME_ANDROID_RESOURCE + "://";
        String IMAGE_PATH = BASE_PATH + resources.getResourcePackageName(id)
                + "/" + resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id);
        return IMAGE_PATH;
    }

    /**
     * Loads banner images with Glide with the disk cache turned off, so each display reads the
     * image from its source again; path is cast to String, so anything else given to the banner
     * makes the cast throw.
     */
    private class MyLoader extends com.youth.banner.loader.ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            String wholeUrl = (String) path;
            DebugUtil.showInfo("MyLoader "," MyLoader  " +wholeUrl);
            Glide.with(context)
                    .load(wholeUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }

    }
}
