/*
 * Shows the stored OCR results for one page. initView reads the page id extra and attaches the
 * adapter, and only then calls initData. initData asks Ocr.selectAll for that id, and its callback
 * refills the shared list, toggles the empty view and refreshes the adapter.
 */
package com.dalrilor.bibinotes.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.OcrAdapter;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.OcrInterface;
import com.dalrilor.bibinotes.model.Ocr;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the OCR results stored for the page named by the String extra "bijipageid", newest first.
 */
public class OcrActivity extends BaseActivity {

    RecyclerView rc_list;
    LinearLayout ll_empty;
    List<Ocr> data = new ArrayList<>();
    OcrAdapter adapter;
    /**
     * Stays empty when the extra is missing, and the query then runs with an empty id.
     */
    String bijipageid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bijipageid = Util.getStrbyobj(extras.getString("bijipageid"));
        }
        rc_list = findViewById(R.id.rc_list);
        ll_empty = findViewById(R.id.ll_empty);
        adapter = new OcrAdapter(this, data);
        rc_list.setLayoutManager(new LinearLayoutManager(this));
        rc_list.setAdapter(adapter);
        // Runs after the adapter is attached, because the callback notifies it.
        initData();
    }

    public void initData() {
        Ocr.selectAll(new OcrInterface() {
            @Override
            public void callback(List<Ocr> list) {
                // Refilled in place, so the adapter keeps the same list object it was given.
                data.clear();
                data.addAll(list);
                ll_empty.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }, bijipageid);
    }
}
