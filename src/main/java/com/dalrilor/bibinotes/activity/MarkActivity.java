/*
 * Shows the saved marks in a searchable list. A dialog lets the user create a mark or edit its
 * title and color. Tapping a row attaches that mark to the page whose id arrives in the
 * "bijipageid" extra. initView loads that page, builds the list around the shared data list, then
 * fills it through initData, which queries with the search box text and refills data in place
 * before notifying the adapter. The adapter gets two callbacks: edtcallback opens the edit dialog
 * for a row, and callback appends the row's mark to the page's list_mark JSON array, saves the
 * page and finishes with result code 1.
 */
package com.dalrilor.bibinotes.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.MarkAdapter;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.DialogCommon;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.AdapterInterface;
import com.dalrilor.bibinotes.iface.MarkInterface;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Mark;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class MarkActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView rc_list;
    PullToRefreshScrollView pulllist;
    LinearLayout ll_empty;
    /**
     * Shared with MarkAdapter; initData clears and refills this same instance, so it must not be
     * replaced by a new list object.
     */
    List<Mark> data = new ArrayList<>();
    MarkAdapter adapter;
    Button btn_search;
    EditText edt_search;
    TextView btn_add;
    /**
     * Stays 0 when the intent carries no extras; it is also echoed back in the result intent when
     * a mark is attached.
     */
    int bijipageid = 0;
    /**
     * Loaded once in initView; callback reads its list_mark and writes the updated array back to
     * it.
     */
    BijiPage bijiPage = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // A missing extra leaves bijipageid at 0, and the page is then looked up by the id's
        // string form.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            bijipageid = extras.getInt("bijipageid");
        }
        bijiPage = BijiPage.selectOne(Util.getStrbyobj(bijipageid));
        rc_list = findViewById(R.id.rc_list);
        pulllist = findViewById(R.id.pulllist);
        ll_empty = findViewById(R.id.ll_empty);
        btn_search = findViewById(R.id.btn_search);
        edt_search = findViewById(R.id.edt_search);

        // Pull-to-refresh is switched off here and again in initlist, so the list is reloaded only
        // through initData.
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // initlist must run before initData, because the query callback notifies the adapter that
        // initlist creates.
        initlist();
        initData();
    }

    /**
     * Builds the add/edit dialog. mark_id -1 creates a new mark starting with the given color; any
     * other id loads that mark and preloads its stored color and title, so color is then ignored.
     * The chosen color is kept as the tag on edt_color, which the positive button reads back.
     */
    public void editMark(final int color,final int mark_id) {
        DialogCommon.Builder builder = new DialogCommon.Builder(this);
        builder.setTitle("添加标签");
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        final ImageView edt_color = layout.findViewById(R.id.edt_color);
        final EditText edt = layout.findViewById(R.id.edt_miaoshu);
        if(mark_id!=-1) {
            Mark m = Mark.selectOne(mark_id);
            Util.setDrawColor(edt_color,m.getColor());
            edt_color.setTag(m.getColor());
            edt.setText(m.getTitle());
        }else {
            Util.setDrawColor(edt_color,color);
            edt_color.setTag(color);
        }

        builder.setEditView(layout);
        final LinearLayout select_color = layout.findViewById(R.id.select_color);

        // Each swatch repaints the preview and also stores the resolved color int as the tag, so
        // the saved color matches what is shown; a view id outside the six swatches does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.select_blue:
                        edt_color.setBackgroundResource(R.color.color_blue);
                        edt_color.setTag(getResources().getColor(R.color.color_blue));
                        break;
                    case R.id.select_red:
                        edt_color.setBackgroundResource(R.color.color_red);
                        edt_color.setTag(getResources().getColor(R.color.color_red));
                        break;
                    case R.id.select_black:
                        edt_color.setBackgroundResource(R.color.color_black);
                        edt_color.setTag(getResources().getColor(R.color.color_black));
                        break;
                    case R.id.select_orange:
                        edt_color.setBackgroundResource(R.color.color_orange);
                        edt_color.setTag(getResources().getColor(R.color.color_orange));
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
        ImageView select_blue = layout.findViewById(R.id.select_blue);
        ImageView select_red = layout.findViewById(R.id.select_red);
        ImageView select_orange = layout.findViewById(R.id.select_orange);
        ImageView select_black = layout.findViewById(R.id.select_black);
        ImageView select_yellow = layout.findViewById(R.id.select_yellow);
        ImageView select_green = layout.findViewById(R.id.select_green);

        select_blue.setOnClickListener(listener);
        select_red.setOnClickListener(listener);
        select_orange.setOnClickListener(listener);
        select_black.setOnClickListener(listener);
        select_yellow.setOnClickListener(listener);
        select_green.setOnClickListener(listener);
        // Tapping the preview toggles the swatch row between shown and gone.
        edt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(select_color.getVisibility()==View.VISIBLE){
                    select_color.setVisibility(View.GONE);
                }else{
                    select_color.setVisibility(View.VISIBLE);
                }
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String title = Util.getStrbyobj(edt.getText());
                // The same -1 test decides between insert and update. Both paths reload the list
                // so the change shows as soon as the dialog closes.
                if(mark_id==-1) {
                    Mark.insertdata(title, Util.getIntByStr(edt_color.getTag()));
                    initData();
                }else{
                    // The mark is fetched again instead of reusing the one read during setup, then
                    // its title and color are overwritten and saved.
                    Mark m = Mark.selectOne(mark_id);
                    m.setTitle(title);
                    m.setColor(Util.getIntByStr(edt_color.getTag()));
                    m.update();
                    initData();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Binds the adapter to the shared data list plus both row callbacks. Nested scrolling is
     * disabled, leaving scrolling to the enclosing scroll view.
     */
    public void initlist(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new MarkAdapter(this,data,callback,edtcallback);
        rc_list.setLayoutManager(manager);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        rc_list.setHasFixedSize(true);
        rc_list.setNestedScrollingEnabled(false);
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        rc_list.setAdapter(adapter);
        rc_list.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads marks filtered by the current search text. The result replaces data in place, and
     * the empty-state view is shown only when nothing matched before the adapter redraws.
     */
    public void initData(){
        String keywords = Util.getStrbyobj(edt_search.getText());
        Mark.selectAll(new MarkInterface() {
            @Override
            public void callback(List<Mark> list) {
                if(data!=null)
                    data.clear();
                data.addAll(list);
                if(data.size()>0){
                    ll_empty.setVisibility(View.GONE);
                }else{
                    ll_empty.setVisibility(View.VISIBLE);
                }
               adapter.notifyDataSetChanged();
            }
        },keywords);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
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
        // Add starts a new mark (-1) preset to blue; search re-runs the query with the box's
        // current text.
        switch (view.getId()){
            case R.id.btn_add:
                editMark(getResources().getColor(R.color.color_blue),-1);
                break;
            case R.id.btn_search:
                initData();
                break;
        }
    }

    /**
     * Row edit: the blue argument has no effect, because a real mark id makes editMark load the
     * stored color.
     */
    AdapterInterface edtcallback = new AdapterInterface() {
        @Override
        public void callback(int position) {
            editMark(getResources().getColor(R.color.color_blue),data.get(position).getId());
        }
    };

    /**
     * Row tap: attaches the tapped mark to the current page. list_mark holds a JSON array of
     * objects with markid, pointx and pointy; when Util.isStringNull reports the string as empty,
     * a fresh array is started.
     */
    AdapterInterface callback = new AdapterInterface() {
        @Override
        public void callback(int position) {
            String mark = bijiPage.getList_mark();
            JsonArray array;
            if(Util.isStringNull(mark)){
                array = new JsonArray();
            }else{
                array = new JsonParser().parse(mark).getAsJsonArray();
            }
            // A page holds at most three marks. With three entries already stored, the tap is
            // refused with a toast and nothing is saved.
            if(array!=null&&array.size()>=3){
                ToastUtil.show("最多只能添加3个标签");
                return;
            }
            // Refuses a mark already on the page. For example, with entries for ids 4 and 7, a tap
            // on id 7 stops here, while a tap on id 9 passes and becomes the third entry.
            for (int i = 0; i < array.size(); i++) {
                int markid = Util.getIntByStr(array.get(i).getAsJsonObject().get("markid"));
                if(data.get(position).getId()==markid){
                    ToastUtil.show("不能重复添加标签");
                    return;
                }
            }
            // New tag is placed at the left edge, vertically centred on the screen
            String strbiaoqian = "{\"markid\":"+data.get(position).getId()+", \"pointx\":"+"0"+", \"pointy\":"+((getWindowManager().getDefaultDisplay().getHeight())/2)+"}";
            array.add(new JsonParser().parse(strbiaoqian).getAsJsonObject());
            // The page row is saved before finishing. The result carries code 1 together with
            // bijipageid, so the opener can tell which page changed.
            bijiPage.setList_mark(array.toString());
            bijiPage.update();
            Intent intent = new Intent();
            intent.putExtra("bijipageid", bijipageid);
            setResult(1, intent);
            finish();
        }
    };

    /**
     * Passes results straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
