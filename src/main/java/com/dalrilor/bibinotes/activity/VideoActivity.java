/*
 * Plays the video whose URL arrives in the "videourl" extra, and switches to a new URL whenever an
 * "ACTION_RECIEVE_VIDEO" broadcast carries one. Constants.isVideoStart is set true in onCreate,
 * onStart and onResume and false in onPause, which tracks whether this screen is in the
 * foreground. The receiver is registered in onStart and unregistered in onDestroy.
 */
package com.dalrilor.bibinotes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.VideoView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.view.LoadingDialog;

public class VideoActivity extends BaseActivity{


    VideoView videoview_c;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        AppManager.getAppManager().addActivity(this);

        Constants.isVideoStart=true;
        initView();
    }
    @Override
    public void initView() {
        super.initView();

        videoview_c=(VideoView)findViewById(R.id.videoview_c);

        Bundle bundle = getIntent().getExtras();
        // Without extras the path stays empty while playback is still started.
        String videourl="";
        if (bundle != null) {
            videourl = bundle.getString("videourl");
        }
        videoview_c.setVideoPath(videourl);
        videoview_c.start();


    }

    /**
     * Any broadcast received first dismisses the loading dialog. For the video action it only
     * replaces the path and does not call start.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LoadingDialog.cancelDialogForLoading();
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_RECIEVE_VIDEO":
                    Bundle bundledate = intent.getExtras();
                    if (null != bundledate) {
                        String videourl = bundledate.getString("videourl");
                        videoview_c.setVideoPath(videourl);
                        break;
                    }
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECIEVE_VIDEO");
        return intentFilter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Constants.isVideoStart=true;
        // Registered on each onStart but unregistered only in onDestroy.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.isVideoStart=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constants.isVideoStart=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattUpdateReceiver);
    }
}
