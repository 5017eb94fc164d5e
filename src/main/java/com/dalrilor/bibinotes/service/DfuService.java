package com.dalrilor.bibinotes.service;

import android.app.Activity;

import com.dalrilor.bibinotes.activity.UpdateZipActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service started by the firmware update screens; the notification opens UpdateZipActivity.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return UpdateZipActivity.class;
    }
}
