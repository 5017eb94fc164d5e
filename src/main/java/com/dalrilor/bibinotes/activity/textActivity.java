/*
 * Shows a list of rows from textadapter inside a pull-to-refresh scroll view with pulling turned
 * off, and redraws that list on a timer. onCreate sets the layout, registers the activity with
 * AppManager and calls initView. initView wires up the adapter and posts the first run of the
 * repeating task. onDestroy removes that task from the shared handler.
 */
package com.dalrilor.bibinotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.adapter.textadapter;
import com.dalrilor.bibinotes.common.AppManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class textActivity extends BaseActivity {
    PullToRefreshScrollView pulllist;
    RecyclerView rc_list;

    /**
     * Main-thread handler used both by the timer runnable and by onDestroy. Both must use this one
     * instance so that removeCallbacks can find the pending post.
     */
    final Handler handler = new Handler();
    textadapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    // Refreshes the list every 5 seconds
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable schedules itself again on each run, so it keeps looping until onDestroy
            // removes it.
            handler.postDelayed(this, 5 * 1000);
            adapter.notifyDataSetChanged();
         }
    };


    @Override
    public void initView() {
        pulllist= (PullToRefreshScrollView)findViewById(R.id.pulllist);
        pulllist.setMode(PullToRefreshBase.Mode.DISABLED);
        rc_list= (RecyclerView)findViewById(R.id.rc_list);
        adapter=new textadapter(this);
        rc_list.setAdapter(adapter);
        // Posting immediately gives one redraw now and starts the 5-second cycle. This runs only
        // after the adapter has been assigned, because run() dereferences it.
        handler.post(runnable);


    }

    private void enterHomeActivity() {
        startActivity(new Intent(textActivity.this, MainActivity.class));
        finish();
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
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
