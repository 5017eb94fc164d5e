package com.dalrilor.bibinotes.andserver.processor.generator;

import android.content.Context;

import com.dalrilor.bibinotes.handler.InternalWebsite;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

/**
 * Registers the website over <sdcard>/zip (the page and the backups) for every classifier.
 */
public final class ConfigRegister implements OnRegister {

    @Override
    public void onRegister(Context context, String classifier, Register register) {
        register.addAdapter(new InternalWebsite());
    }
}
