package com.dalrilor.bibinotes.activity;

import android.os.Bundle;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;

/**
 * The "contact us" row of the Mine tab: a title bar and the contact text.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        AppManager.getAppManager().addActivity(this);
        initView();
    }
}
